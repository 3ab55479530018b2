package com.torsara.player.service.download;

import com.torsara.sdk.model.resource.DownloadObject;

/**
 * Told by an IDownloader how a download ended; state is the object passed to download.
 */
public interface IDownloadCompletionListener {

    void onDownloadComplete(DownloadObject obj, Object state);

    /**
     * The reason is in obj.getDownloadFailedReason(), and the status is FAILED by then.
     */
    void onDownloadFailed(DownloadObject obj, Object state);
}
