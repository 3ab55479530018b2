/*
 * Implements IWebAssetProvider over a sorted copy of the assets. It exposes their JSON values, the
 * first touchable asset, and the next asset to play. getNext prefers an asset parked by a fired
 * future task, and otherwise asks InternalAssetProvider. A pick that is not yet valid is scheduled
 * through FutureAssetTaskManager and null is returned. Each returned asset also sets the
 * listener's interrupt flag: off for priority assets, on for regular ones.
 */
package com.torsara.player.hosting.asset;

import com.torsara.sdk.interfaces.IAppStatusListener;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.IWebAssetProvider;
import com.torsara.sdk.model.asset.Asset;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebAssetProvider implements IWebAssetProvider {
    /**
     * Last asset chosen by getNext, including an invalid one for which null was returned;
     * getCurrent exposes it.
     */
    private Asset _asset;

    private final FutureAssetTaskManager _futureAssetTaskManager;
    private final IAppStatusListener _appStatusListener;
    private final List<Asset> _assets;
    private final InternalAssetProvider _assetProvider;
    private final ILog _log;

    public WebAssetProvider(InternalAssetProvider assetProvider, IAppStatusListener appStatusListener, List<Asset> assets, ILog log) {
        _assetProvider = assetProvider;
        _futureAssetTaskManager = assetProvider.getFutureAssetTaskManager();
        _appStatusListener = appStatusListener;
        // Copied before sorting by Asset's natural ordering, so the caller's list is left
        // unsorted.
        _assets = new ArrayList<Asset>(assets);
        _log = log.getSubLog(this);

        Collections.sort(_assets);
    }

    @Override
    public List<JsonNode> getList() {
        List<JsonNode> assets = new ArrayList<JsonNode>(_assets.size());

        for (Asset asset : _assets)
            assets.add(asset.getValue());

        return assets;
    }

    @Override
    public Asset getNext() {
        // A parked asset from a fired timer takes precedence and is used without a validity check.
        Asset next = _futureAssetTaskManager.getNextAsset();
        if (next != null) {
            _asset = next;
        } else {
            Asset lastAsset = _asset;
            _asset = _assetProvider.getNextAssetToPlay();

            if (_asset == null)
                return null;

            // On leaving a priority asset for a regular one, the next priority asset is scheduled
            // so that it can come back when due.
            if (lastAsset != null && lastAsset.isPriority() && !_asset.isPriority()) {
                _log.info("Transitioning from priority asset to regular asset.");

                Asset nextPriorityAsset = _assetProvider.getNextPriorityAssetToPlay();
                if (nextPriorityAsset != null)
                    _futureAssetTaskManager.setFuturePriorityAsset(nextPriorityAsset);
            }

            // An invalid pick is scheduled for its play time and nothing plays now; _asset still
            // holds it.
            if (!_asset.isValid()) {
                _futureAssetTaskManager.setFutureAsset(_asset);
                return null;
            }
        }

        // The flag is written only when it differs from the wanted value: false for a priority
        // asset, true for a regular one.
        boolean isPriority = _asset.isPriority();
        boolean canInterrupt = _appStatusListener.canInterrupt();
        if (isPriority && canInterrupt)
            _appStatusListener.setCanInterrupt(false);
        else if (!isPriority && !canInterrupt)
            _appStatusListener.setCanInterrupt(true);

        return _asset;
    }

    @Override
    public Asset getTouchable() {
        // Returns the first asset in sorted order whose IsTouchable field reads true.
        for (Asset asset : _assets) {
            if (getAsBoolean(asset.getValue(), "IsTouchable", false))
                return asset;
        }
        return null;
    }

    /**
     * A missing field yields the default; a present non-boolean node is converted by Jackson's
     * asBoolean with the same default.
     */
    private static boolean getAsBoolean(JsonNode value, String name, boolean defaultValue) {
        JsonNode node = value.get(name);
        return node != null ? node.asBoolean(defaultValue) : defaultValue;
    }

    public Asset getCurrent() {
        return _asset;
    }

    @Override
    public boolean hasValidPriorityAsset() {
        return _assetProvider.hasValidPriorityAsset();
    }

    /**
     * Schedules the next priority asset from the provider, if there is one.
     */
    @Override
    public void setFuturePriorityAsset() {
        Asset priorityAsset = _assetProvider.getNextPriorityAssetToPlay();
        if (priorityAsset != null)
            _futureAssetTaskManager.setFuturePriorityAsset(priorityAsset);
    }
}
