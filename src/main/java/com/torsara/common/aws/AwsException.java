/*
 * Checked exception carrying a string error code beside the usual message or cause, so callers can
 * branch on codes such as ExpiredToken.
 */
package com.torsara.common.aws;

public class AwsException extends Exception {

    private final String _errorCode;

    public AwsException(Throwable cause, String errorCode) {
        super(cause);

        _errorCode = errorCode;
    }

    public AwsException(String errorCode, String errorMessage) {
        super(errorMessage);

        _errorCode = errorCode;
    }

    public String getErrorCode() {
        return _errorCode;
    }
}
