package com.syvolin.base.http.okhttp.exception;

/**
 * A failed request. The code is the HTTP status or the server's result code, or 0 when the
 * request produced neither (no connection, a reply that does not parse); the message is also the
 * exception message and may be null. getCode and getErrorCode give the same code.
 */
public class OkHttpException extends Exception {
    private final int code;
    private final String errorMessage;

    public OkHttpException(int code, String errorMessage) {
        super(errorMessage);
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
