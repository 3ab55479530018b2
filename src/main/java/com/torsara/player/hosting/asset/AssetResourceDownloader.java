/*
 * Downloads the media file named in an asset's JSON value through the download service. Once the
 * file is cached, it writes the local path into that value and hands the asset to the internal
 * asset provider. The success and failure callbacks run under one lock and drop the result if the
 * app has been disposed. Failed downloads, except invalid files, are retried after one minute on a
 * single-thread scheduler, and the retry count is kept on the asset itself.
 */
package com.torsara.player.hosting.asset;

import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.launcher.IAppStarter;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.service.download.IResourceReadyListener;
import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.asset.Asset;
import com.torsara.sdk.model.resource.Request;
import com.torsara.sdk.model.resource.Resource;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.Duration;

public class AssetResourceDownloader {
    private static final Duration DOWNLOAD_RETRY_DELAY = Duration.standardMinutes(1);
    private final static int DOWNLOAD_MAX_TRIES = 3;

    private final IDownloadService _downloadService;
    private final IAppStarter _starter;
    private final ILog _log;
    private final boolean _is4K;
    private final Object _lock;
    private InternalAssetProvider _assetProvider;
    /**
     * One thread runs all delayed retries, and each retry simply calls startDownload again.
     */
    private final ScheduledExecutorService _downloadPool;

    public AssetResourceDownloader(IAppStarter starter,
                                   IDownloadService downloadService,
                                   InternalAssetProvider assetProvider,
                                   Settings settings,
                                   ILog log) {
        _starter = starter;
        _downloadService = downloadService;
        _assetProvider = assetProvider;
        _log = log.getSubLog(this);
        _is4K = settings.getBoolean("4KEnabled", false);
        _downloadPool = Executors.newScheduledThreadPool(1);
        _lock = new Object();
    }

    public void downloadResource(final Asset asset) {
        JsonNode value = asset.getValue();
        String resourceUrl = getResourceUrl(value);
        if (resourceUrl != null) {
            _log.info("Starting download of asset resource '%s'.",
                    resourceUrl);
            startDownload(resourceUrl, asset);
        }
    }

    /**
     * Picks the 4K URL only when 4K is enabled and the Mimetype does not start with video. It
     * falls back to ContentUrl when the 4K field is absent or empty. A missing Mimetype counts as
     * not video.
     */
    private String getResourceUrl(JsonNode value) {
        boolean isVideo = getAsString(value, "Mimetype").startsWith("video");

        String url = "";
        if (_is4K && !isVideo) {
            url = getAsString(value, "ContentUrl4K");
        }
        if (url.isEmpty()) {
            url = getAsString(value, "ContentUrl");
        }
        return url;
    }

    /**
     * A missing field reads as an empty string, so callers can use isEmpty or startsWith without
     * null checks.
     */
    private static String getAsString(JsonNode value, String name) {
        JsonNode node = value.get(name);
        return node != null ? node.asText() : "";
    }

    private void startDownload(final String url, final Asset asset) {
        // The URL is passed as both Request arguments. No state object is supplied, so the
        // callbacks rely on the captured url and asset instead.
        _downloadService.start(new Request(url, url),
                new IResourceReadyListener() {
                    @Override
                    public void onResourceReady(String id, Object state) {
                        Resource resource = _downloadService.getFromCache(id);
                        assert (resource != null);

                        // This lock serialises callbacks from different downloads. Once the app is
                        // disposed, the resource is discarded instead of updating the asset.
                        synchronized (_lock) {
                            if (_starter.isDisposed()) {
                                _log.info("App is disposed. Throwing away asset resource '%s'.",
                                        url);
                                return;
                            }

                            _log.info("Finished download of asset resource '%s'.",
                                    url);

                            // The asset's value must be a JSON object for this cast. LocalPath is
                            // set to the cached file's path before the asset is handed to the
                            // provider.
                            ObjectNode value = (ObjectNode) asset.getValue();
                            value.put("LocalPath",
                                    resource.getFilePath());
                            asset.setValue(value);

                            _assetProvider.add(asset);
                        }
                    }

                    @Override
                    public void onResourceFailed(String id,
                                                 DownloadFailReason reason,
                                                 Object state) {
                        synchronized (_lock) {
                            if (_starter.isDisposed()) {
                                return;
                            }

                            _log.warn("Resource failed to download from '%s'. Reason: %s",
                                    url,
                                    reason.toString());

                            // Invalid files are never retried. Other failures schedule another
                            // attempt while the count returned by incrementDownloadRetries stays
                            // below 3. For example, if successive failures return 1, 2 and 3, the
                            // first two schedule retries and the third stops, giving three
                            // attempts in all.
                            if (reason != DownloadFailReason.INVALID_FILE) {
                                final int downloadRetries = asset.incrementDownloadRetries();
                                if (downloadRetries < DOWNLOAD_MAX_TRIES) {
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            _log.info("Download retry #%d for '%s'.",
                                                    downloadRetries,
                                                    url);
                                            startDownload(url, asset);
                                        }
                                    };
                                    // The one-minute delay is passed as whole seconds, which is
                                    // 60.
                                    _downloadPool.schedule(runnable,
                                            DOWNLOAD_RETRY_DELAY.getStandardSeconds(),
                                            TimeUnit.SECONDS);
                                }
                            }
                        }
                    }
                },
                null);
    }
}
