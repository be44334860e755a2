// Stand-in for the Tencent IM SDK (not served here; the real one needs its native library): the callback of a sent message.
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
