package com.torsara.player.service.download;

import com.torsara.sdk.model.resource.DownloadObject;

/**
 * Fetches one DownloadObject's URL into its file path. The call blocks until the download ends and
 * calls exactly one of the listener's methods before it returns; the object's status tells which.
 */
public interface IDownloader {

    /**
     * Same as the timed call without a time limit; HttpDownloader passes a timeout of 0.
     */
    void download(DownloadObject obj, IDownloadCompletionListener listener, Object state);

    /**
     * The timeout is in seconds; 0 means no limit.
     */
    void download(DownloadObject obj, IDownloadCompletionListener listener, Object state, int timeout);
}
