// Stand-in for the QCloud TTS SDK's answer model (the SDK is not served).
package com.tencent.qcloudtts.LongTextTTS;

import android.util.Base64;

import java.nio.ByteBuffer;

public class TtsAudio {
    private Boolean success;
    private String errMsg;
    private String errCode;
    private String audio;
    private String requestId;
    private String sessionId;

    public Boolean getSuccess() { return success; }

    public void setSuccess(Boolean success) { this.success = success; }

    public String getErrMsg() { return errMsg; }

    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }

    public String getErrCode() { return errCode; }

    public void setErrCode(String errCode) { this.errCode = errCode; }

    public void setAudio(String audio) { this.audio = audio; }

    public String getRequestId() { return requestId; }

    public void setRequestId(String requestId) { this.requestId = requestId; }

    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    /** The base64 audio decoded; empty when there is none. */
    public ByteBuffer getAudioStream() {
        return ByteBuffer.wrap(audio == null ? new byte[0] : Base64.decode(audio, Base64.DEFAULT));
    }
}
