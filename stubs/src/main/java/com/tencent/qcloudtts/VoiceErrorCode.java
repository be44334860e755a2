// Stand-in for the QCloud TTS SDK's client-side error codes (the SDK is not served).
package com.tencent.qcloudtts;

public enum VoiceErrorCode {
    TTS_ERROR_CODE_GENERATE_SIGN_FAIL("GenerateSignFail", "failed to sign the request"),
    TTS_ERROR_CODE_NETWORK_FAIL("NetworkFail", "network unavailable or request failed"),
    TTS_ERROR_CODE_DECODE_FAIL("DecodeFail", "could not read the server's answer");

    public final String code;
    public final String message;

    VoiceErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
