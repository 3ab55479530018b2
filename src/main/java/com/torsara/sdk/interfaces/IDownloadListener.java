package com.torsara.sdk.interfaces;

public interface IDownloadListener {
    /**
     * Called when a file download is completed and ready to be used.
     *
     * @param fileUrl The url of the downloaded file
     * @param filePath The local path to the downloaded file
     * @param tag The object passed in with the start call.
     */
    void onReady(String fileUrl, String filePath, Object tag);

    /**
     * Called when a file download fails. The fileUrl parameter contains the requested url, and the tag parameter
     * contains the object passed in with the start call.
     */
    void onFailed(String fileUrl, DownloadFailReason reason, Object tag);
}
