package com.torsara.player.service.download;

import com.torsara.sdk.interfaces.DownloadFailReason;

/**
 * Told by the download service when a requested resource is in the cache or could not be fetched.
 * The id is the request's id, not its URL; state is the object passed to start.
 */
public interface IResourceReadyListener {

    /**
     * DownloadServiceWrapper looks the resource up in the cache by this id, so it must be the
     * cache key.
     */
    void onResourceReady(String id, Object state);

    void onResourceFailed(String id, DownloadFailReason reason, Object state);
}
