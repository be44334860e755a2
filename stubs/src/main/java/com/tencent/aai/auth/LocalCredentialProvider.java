// Stand-in for the Tencent AAI speech-recognition SDK (not served here): holds the secret key.
package com.tencent.aai.auth;

public class LocalCredentialProvider {
    private final String secretKey;

    public LocalCredentialProvider(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
