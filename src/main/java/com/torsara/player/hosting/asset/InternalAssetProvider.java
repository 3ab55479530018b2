/*
 * Sorts added assets into a priority AssetList and a regular AssetList, and picks which one should
 * play next. Both add overloads post work to the Dispatcher that starts the app through
 * IAppStarter, passing this provider. The single-asset overload also reacts to the new asset
 * according to the app state. It may mark the app Ready, show, transition, or hand an asset that
 * is not yet valid to FutureAssetTaskManager for later.
 */
package com.torsara.player.hosting.asset;

import com.torsara.common.util.Dispatcher;
import com.torsara.player.hosting.launcher.IAppStarter;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.asset.Asset;

import java.util.List;
import java.util.UUID;

public class InternalAssetProvider {
    private final IAppStarter _starter;
    private final Dispatcher _dispatcher;
    private final ILog _log;

    private final AssetList _regularAssets;
    private final AssetList _priorityAssets;

    private final FutureAssetTaskManager _futureAssetTaskManager;

    /**
     * Random UUID created once per instance.
     */
    private final String _id;

    /**
     * Set only by the single-asset add, so that overload calls start once; the list overload calls
     * start on every call and neither reads nor sets this flag.
     */
    private boolean _isStarted;

    public InternalAssetProvider(IAppStarter starter, FutureAssetTaskManager futureAssetTaskManager, Dispatcher dispatcher, ILog log) {
        _starter = starter;
        _futureAssetTaskManager = futureAssetTaskManager;
        _dispatcher = dispatcher;
        _log = log.getSubLog(this);

        _regularAssets = new AssetList();
        _priorityAssets = new AssetList();
        _id = UUID.randomUUID().toString();
    }

    public String getId() {
        return _id;
    }

    public void add(List<Asset> assets) {
        for (Asset asset : assets)
            addToList(asset);

        final InternalAssetProvider provider = this;
        // Posted rather than run inline; the assets are already in the lists by the time the
        // starter runs.
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                _starter.start(provider);
            }
        });
    }

    public void add(final Asset asset) {
        addToList(asset);

        final InternalAssetProvider provider = this;
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (!_isStarted) {
                    _starter.start(provider);
                    _isStarted = true;
                }

                // Before the app is Ready, a valid asset makes it Ready and cancels any pending
                // regular reload, because content is now playable. A priority asset also requests
                // a show. An invalid asset is scheduled for its next play time instead.
                if (_starter.getAppState() != AppState.Ready) {
                    if (asset.isValid()) {
                        _starter.onStateChanged(AppState.Ready);

                        _futureAssetTaskManager.cancelFutureRegularAssetTask();

                        if (asset.isPriority()) {
                            _log.info("Added first valid priority asset, attempting to show asset.");
                            _starter.requestShow();
                        }
                    } else {
                        _futureAssetTaskManager.setFutureAsset(asset);
                    }
                } else {
                    // Once Ready, only a priority asset arriving while no priority asset plays
                    // triggers anything; regular additions just sit in the list.
                    if (asset.isPriority() && !_starter.isPlayingPriorityAsset()) {
                        if (asset.isValid()) {
                            _log.info("Added valid priority asset and we aren't playing a priority asset, attempting to show item.");
                            if (_starter.isPlaying())
                                _starter.requestTransition();
                            else
                                _starter.requestShow();
                        } else {
                            _futureAssetTaskManager.setFuturePriorityAsset(asset);
                        }
                    }
                }
            }
        }, String.format("onAssetDownloaded(%s)", asset.getId()));
    }

    private void addToList(Asset asset) {
        if (asset.isPriority())
            _priorityAssets.add(asset);
        else
            _regularAssets.add(asset);
    }

    /**
     * Returns null when both lists are empty, and otherwise the other list's candidate when one
     * list has none. With both candidates present, a valid priority asset wins. An invalid
     * priority asset loses to a valid regular one. If both are invalid, the one with the earlier
     * next play time wins.
     */
    public Asset getNextAssetToPlay() {
        Asset priorityAsset = _priorityAssets.getNextAssetToPlay();
        Asset regularAsset = _regularAssets.getNextAssetToPlay();

        if (priorityAsset == null && regularAsset == null)
            return null;

        // Entered when the regular candidate exists or the priority one is missing; a lone
        // priority candidate skips this block and is returned even if invalid.
        if (priorityAsset == null || regularAsset != null)
        {
            if (priorityAsset == null)
                priorityAsset = regularAsset;
            else if (!priorityAsset.isValid()) {
                if (regularAsset.isValid())
                    priorityAsset = regularAsset;
                else {
                    // Equal play times make isBefore false, so ties go to the regular asset.
                    boolean priorityBeforeRegular = priorityAsset.getNextPlayTime().isBefore(regularAsset.getNextPlayTime());
                    if (!priorityBeforeRegular)
                        priorityAsset = regularAsset;
                }
            }
        }

        return priorityAsset;
    }

    public Asset getNextPriorityAssetToPlay() {
        return _priorityAssets.getNextAssetToPlay();
    }

    public FutureAssetTaskManager getFutureAssetTaskManager() {
        return _futureAssetTaskManager;
    }

    public boolean hasValidPriorityAsset() {
        return _priorityAssets.hasValidAsset();
    }
}
