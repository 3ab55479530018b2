/*
 * Outcomes of a connectivity check; BAD_SSL and BAD_TIME count as SSL problems.
 */
package com.torsara.player.util.network;

public enum ConnectionStatus {
    OK,
    NO_INTERNET,
    BAD_SSL,
    BAD_TIME,
    SERVER_UNREACHABLE,
    HOST_NOT_VERIFIED,
    UNKNOWN;

    /**
     * Held on the shared enum constant, so setReason changes the reason seen by every use of that
     * constant.
     */
    private String _reason;

    public ConnectionStatus setReason(String reason) {
        _reason = reason;
        return this;
    }

    public String getReason() {
        return _reason;
    }

    public boolean isSSLProblem() {
        return this == BAD_SSL || this == BAD_TIME;
    }
}
