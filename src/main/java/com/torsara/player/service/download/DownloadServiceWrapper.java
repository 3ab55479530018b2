/*
 * Adapts the player's download service to the SDK interface. The URL serves as both id and
 * address, so the cache is keyed by URL. Each result is checked against a disposed flag before it
 * reaches the app's listener.
 */
package com.torsara.player.service.download;

import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.interfaces.IDownloadListener;
import com.torsara.sdk.model.resource.Request;
import com.torsara.sdk.model.resource.Resource;

/**
 * One hosted app's view of the player's download service: URLs are the ids, and paths are relative
 * to the storage root. After dispose, results no longer reach the app.
 */
public class DownloadServiceWrapper implements com.torsara.sdk.interfaces.IDownloadService {

    private final IDownloadService _downloadService;
    /**
     * This is volatile because dispose and the listener callbacks may run on different threads,
     * such as the download worker.
     */
    private volatile boolean _isDisposed;

    public DownloadServiceWrapper(IDownloadService downloadService) {
        _downloadService = downloadService;
    }

    @Override
    public void start(final String fileUrl, final IDownloadListener listener, Object tag) {
        _downloadService.start(new Request(fileUrl, fileUrl), new IResourceReadyListener() {
            @Override
            public void onResourceReady(String id, Object state) {
                if (!_isDisposed) {
                    // The cache row is read again to get the path relative to the storage root. If
                    // the row is gone by then, the app gets an UNKNOWN failure instead of a null
                    // path.
                    Resource resource = _downloadService.getFromCache(id);
                    if (resource != null) {
                        listener.onReady(fileUrl, resource.getFilePath(), state);
                    } else {
                        listener.onFailed(fileUrl, DownloadFailReason.UNKNOWN, state);
                    }
                }
            }

            @Override
            public void onResourceFailed(String id, DownloadFailReason reason, Object state) {
                if (!_isDisposed) {
                    listener.onFailed(fileUrl, reason, state);
                }
            }
        }, tag);
    }

    @Override
    public String getFilePath(String fileUrl) {
        Resource resource = _downloadService.getFromCache(fileUrl);
        return resource != null ? resource.getFilePath() : null;
    }

    /**
     * Downloads already queued still run and fill the cache; only their reports to the app stop.
     */
    public void dispose() {
        _isDisposed = true;
    }
}
