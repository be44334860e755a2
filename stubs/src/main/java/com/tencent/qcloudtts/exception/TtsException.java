// Stand-in for the QCloud TTS SDK's exception (the SDK is not served).
package com.tencent.qcloudtts.exception;

import com.tencent.qcloudtts.VoiceErrorCode;

public class TtsException extends Exception {
    private final String errCode;
    private final String errMsg;

    public TtsException(VoiceErrorCode code) {
        this(code.code, code.message);
    }

    public TtsException(String errCode, String errMsg) {
        super(errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
