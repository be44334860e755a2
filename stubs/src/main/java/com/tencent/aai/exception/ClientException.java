// Stand-in for the Tencent AAI speech-recognition SDK (not served here).
package com.tencent.aai.exception;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }
}
