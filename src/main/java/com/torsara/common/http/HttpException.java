package com.torsara.common.http;

/**
 * A transport failure or a non-2xx answer.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
