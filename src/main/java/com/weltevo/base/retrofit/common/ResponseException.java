/*
 * Unchecked exception that carries an integer business error code along with its message, read
 * back through getCode.
 */
package com.weltevo.base.retrofit.common;

/**
 * 接口业务错误
 */
public final class ResponseException extends RuntimeException {

    private final int code;  // 业务错误码

    public ResponseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

}
