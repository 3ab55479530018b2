/*
 * Binds one app id to the launcher so the app side can start, reload and query itself. Each method
 * forwards to the launcher with that id. Instance queries return false when the launcher has no
 * instance for the id.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.player.hosting.asset.InternalAssetProvider;
import com.torsara.player.hosting.asset.WebAssetProvider;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.model.asset.Asset;

public class AppStarter implements IAppStarter {
	private final AppLauncher _launcher;
	private final String _appId;
	private final HostedGame _game;
	private final String _rootPath;

	public AppStarter(AppLauncher launcher, String appId, HostedGame game, String rootPath) {
		_launcher = launcher;
		_appId = appId;
		_game = game;
		_rootPath = rootPath;
	}

	@Override
	public void start(InternalAssetProvider assetProvider) {
		_launcher.initializeApp(_appId, _game, _rootPath, assetProvider);
	}

	@Override
	public void reload(boolean requestShow) {
		_launcher.reloadApp(_appId, requestShow);
	}

	@Override
	public boolean isPlaying() {
		AppInstance instance = _launcher.getAppInstance(_appId);
		return instance != null && instance.isPlaying();
	}

	@Override
	public boolean isPlayingPriorityAsset() {
		AppInstance instance = _launcher.getAppInstance(_appId);
		if (instance != null && instance.isPlaying()) {
			WebAssetProvider assetProvider = (WebAssetProvider)instance.getServiceProvider().getWebAssetProvider();
			Asset currentAsset = assetProvider.getCurrent();
			if (currentAsset != null)
				return currentAsset.isPriority();
		}

		return false;
	}

	@Override
	public void onStateChanged(AppState appState) {
		// The event carries only the id and the new state.
		_launcher.onAppStateChangedDirect(new AppStateChangedEvent(_appId, appState));
	}

	@Override
	public AppState getAppState() {
		return _launcher.getAppState(_appId);
	}

	@Override
	public void requestTransition() {
		_launcher.requestTransition(_appId);
	}

	@Override
	public void requestShow() {
		_launcher.requestShowDirect(_appId);
	}

	@Override
	public boolean isDisposed() {
		AppInstance instance = _launcher.getAppInstance(_appId);
		return instance != null && instance.isDisposed();
	}
}
