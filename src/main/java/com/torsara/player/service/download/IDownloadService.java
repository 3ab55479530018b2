package com.torsara.player.service.download;

import com.torsara.sdk.model.resource.Request;
import com.torsara.sdk.model.resource.Resource;

/**
 * The player's own download service: fetches resources into a folder of the storage root and keeps
 * them in the resource cache. Hosted apps get com.torsara.sdk.interfaces.IDownloadService through
 * DownloadServiceWrapper instead.
 */
public interface IDownloadService {

    /**
     * Must be called with the storage root before anything is downloaded.
     */
    void initialize(String rootPath);

    /**
     * Answers from the cache when it can, otherwise queues the download. The listener may be null.
     */
    void start(Request request, IResourceReadyListener listener, Object state);

    /**
     * Starts a download whose id is its URL, without a listener.
     */
    void start(String url);

    /**
     * Returns null when the resource is not in the cache; a hit marks the resource as used.
     */
    Resource getFromCache(String id);

    /**
     * Downloads on the caller's thread, unless cached. The id is the URL; the timeout is in seconds.
     */
    Resource get(String url, int timeout) throws DownloadException;

    /**
     * Takes the request's id; for start(String) and get that id is the URL.
     */
    void remove(String id);
}
