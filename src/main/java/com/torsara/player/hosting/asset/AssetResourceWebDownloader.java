/*
 * Asks the zoning host to download an asset's media file on behalf of this app and its asset
 * provider. It keeps the asset by id until the host reports completion through
 * onResourceDownloaded, then adds the asset to the internal asset provider. setAssetProvider must
 * be called before downloadResource, because starting a download reads the provider's id.
 */
package com.torsara.player.hosting.asset;

import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.launcher.IAppStarter;
import com.torsara.player.hosting.zoning.IZoningHost;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.asset.Asset;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

public class AssetResourceWebDownloader {
    private final IAppStarter _starter;
    private final IZoningHost _zoningHost;
    private final ILog _log;
    private final boolean _is4K;
    /**
     * Assets waiting for their resource, keyed by asset id. A repeated id replaces the asset
     * stored earlier.
     */
    private final Map<String, Asset> _assets;
    private final String _appId;
    private final Object _lock;
    private InternalAssetProvider _assetProvider;

    public AssetResourceWebDownloader(String appId,
                                      IAppStarter starter,
                                      IZoningHost zoningHost,
                                      Settings settings,
                                      ILog log) {
        _appId = appId;
        _starter = starter;
        _zoningHost = zoningHost;
        _log = log.getSubLog(this);
        _is4K = settings.getBoolean("4KEnabled", false);
        _assets = new HashMap<String, Asset>();
        _lock = new Object();
    }

    public void setAssetProvider(InternalAssetProvider assetProvider) {
        _assetProvider = assetProvider;
    }

    public void downloadResource(final Asset asset) {
        JsonNode value = asset.getValue();
        String resourceUrl = getResourceUrl(value);
        if (resourceUrl != null) {
            _log.info("Starting download of asset resource '%s'.",
                    resourceUrl);
            _assets.put(asset.getId(),
                    asset);
            startDownload(resourceUrl, asset.getId());
        }
    }

    /**
     * Makes the same URL choice as AssetResourceDownloader: the 4K URL for non-video assets when
     * 4K is enabled, otherwise ContentUrl.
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

    private static String getAsString(JsonNode value, String name) {
        JsonNode node = value.get(name);
        return node != null ? node.asText() : "";
    }

    private void startDownload(final String url, final String assetId) {
        _zoningHost.downloadResource(url,
                assetId,
                _appId,
                _assetProvider.getId());
    }

    /**
     * A null providerId is accepted from any provider. A non-null one must match this provider's
     * id, so completions meant for another provider are ignored.
     */
    public void onResourceDownloaded(String assetId, String providerId) {
        synchronized (_lock) {
            if(providerId != null && !_assetProvider.getId().equals(providerId)) {
                return;
            }

            Asset asset = _assets.get(assetId);
            // Unknown asset ids are ignored. Unlike AssetResourceDownloader, this class writes no
            // LocalPath into the asset's value.
            if(asset != null) {
                if (_starter.isDisposed()) {
                    _log.info("App is disposed. Throwing away resource for asset '%s'.",
                            assetId);
                    return;
                }

                _log.info("Finished downloading resource for asset '%s'.",
                        assetId);

                _assetProvider.add(asset);
            }
        }
    }
}
