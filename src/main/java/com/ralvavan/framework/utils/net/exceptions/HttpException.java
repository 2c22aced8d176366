package com.ralvavan.framework.utils.net.exceptions;

/**
 * An HTTP answer with a status other than the one expected.
 */
public class HttpException extends Exception {

    private final int _statusCode;

    public HttpException(int statusCode) {
        super("HTTP status " + statusCode);
        _statusCode = statusCode;
    }

    public int getStatusCode() {
        return _statusCode;
    }
}
