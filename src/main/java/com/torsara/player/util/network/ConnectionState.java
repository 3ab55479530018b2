/*
 * Immutable pairing of a status with an optional message, where a NO_INTERNET status whose message
 * reports an unverified host is reclassified.
 */
package com.torsara.player.util.network;

public class ConnectionState {
    private static final String HostNotVerifiedError = "was not verified";

    private final ConnectionStatus _status;
    private final String _message;

    public ConnectionState(ConnectionStatus status) {
        this(status, null);
    }

    public ConnectionState(ConnectionStatus status, String message) {
        // For example, NO_INTERNET with a message containing "was not verified" is stored as
        // HOST_NOT_VERIFIED; any other status, or a null message, is kept as given.
        _status = (status == ConnectionStatus.NO_INTERNET && message != null && message.contains(HostNotVerifiedError))
            ? ConnectionStatus.HOST_NOT_VERIFIED
            : status;
        _message = message;
    }

    public ConnectionStatus getStatus() {
        return _status;
    }

    public boolean isOnline() {
        return _status == ConnectionStatus.OK;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Prints the status name, then a space and the message when present, e.g. "NO_INTERNET
        // timeout".
        builder.append(_status.name());
        if (_message != null) {
            builder.append(' ');
            builder.append(_message);
        }
        return builder.toString();
    }
}
