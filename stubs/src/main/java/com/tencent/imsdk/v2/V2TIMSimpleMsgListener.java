// Stand-in for the Tencent IM SDK (not served here; the real one needs its native library): receives C2C text messages.
package com.tencent.imsdk.v2;

public abstract class V2TIMSimpleMsgListener {
    public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
    }
}
