/*
 * Checked REST failure with an optional error code: the server-reported code, or null when it
 * wraps a lower-level cause.
 */
package com.torsara.common.rest;

public class RestClientException extends Exception {

    private final String _errorCode;

    public RestClientException(final Throwable inner) {
        super(inner);
        _errorCode = null;
    }

    public RestClientException(final String errorCode, final String errorMessage) {
        super(errorMessage);
        _errorCode = errorCode;
    }

    public String getErrorCode() {
        return _errorCode;
    }

}
