/*
 * Contract for starting an app with an internal asset provider, reloading it, and requesting
 * transition or show. It also reports state, disposal, whether the app is playing and whether it
 * is playing a priority asset.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.player.hosting.asset.InternalAssetProvider;
import com.torsara.sdk.hosting.AppState;

public interface IAppStarter {

    void start(InternalAssetProvider assetProvider);

    void reload(boolean requestShow);

    void requestTransition();

    void requestShow();

    boolean isDisposed();

    AppState getAppState();

    void onStateChanged(AppState newAppState);

    boolean isPlaying();

    boolean isPlayingPriorityAsset();
}
