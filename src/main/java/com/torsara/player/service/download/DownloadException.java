package com.torsara.player.service.download;

import com.torsara.sdk.interfaces.DownloadFailReason;

/**
 * A download that failed; the reason is never null.
 */
public class DownloadException extends Exception {

    private final DownloadFailReason _reason;

    public DownloadException(final DownloadFailReason reason) {
        // A null reason throws NullPointerException here, so getReason never returns null.
        super(reason.toString());
        _reason = reason;
    }

    public DownloadFailReason getReason() {
        return _reason;
    }

}
