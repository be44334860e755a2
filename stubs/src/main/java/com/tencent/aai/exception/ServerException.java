// Stand-in for the Tencent AAI speech-recognition SDK (not served here).
package com.tencent.aai.exception;

public class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
}
