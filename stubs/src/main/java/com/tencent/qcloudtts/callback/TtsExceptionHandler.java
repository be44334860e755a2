// Stand-in for the QCloud TTS SDK's error callback (the SDK is not served).
package com.tencent.qcloudtts.callback;

import com.tencent.qcloudtts.exception.TtsException;

public interface TtsExceptionHandler {
    void onRequestException(TtsException e);
}
