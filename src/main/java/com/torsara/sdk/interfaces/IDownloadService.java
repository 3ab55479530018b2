package com.torsara.sdk.interfaces;

/**
 * This interface is used to download files from a web URL and return their local location.
 */
public interface IDownloadService {
    /**
     * Starts downloading the given URL; the listener is notified when it is ready or has failed.
     */
    void start(String fileUrl, IDownloadListener listener, Object tag);

    /**
     * Returns the local file path for the given URL.
     */
    String getFilePath(String fileUrl);
}
