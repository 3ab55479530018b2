/*
 * Immutable record of an app changing state, with an optional game, status listener and extra
 * info; constructors that omit any of these pass null for them.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;

public class AppStateChangedEvent {
	private final String _appId;
	private final HostedGame _game;
	private final AppStatusListener _listener;
	private final AppState _state;
	private final String _info;

	public AppStateChangedEvent(String appId, AppState appState) {
		this(appId, null, null, appState, null);
	}

	public AppStateChangedEvent(String appId, HostedGame game, AppState appState) {
		this(appId, game, appState, null);
	}

	public AppStateChangedEvent(String appId, AppStatusListener listener, AppState appState) {
		this(appId, null, listener, appState, null);
	}

	public AppStateChangedEvent(String appId, HostedGame game, AppState appState, String info) {
		this(appId, game, null, appState, info);
	}

	public AppStateChangedEvent(String appId, HostedGame game, AppStatusListener listener, AppState appState, String info) {
		_appId = appId;
		_game = game;
		_listener = listener;
		_state = appState;
		_info = info;
	}

	public String getAppId() {
		return _appId;
	}

	public HostedGame getGame() {
		return _game;
	}

	public AppStatusListener getAppStatusListener() {
		return _listener;
	}

	public AppState getState() {
		return _state;
	}

	public String getInfo() {
		return _info;
	}

	@Override
	public String toString() {
		return String.format("App id: %s, App state: %s, Additional info: %s",
				_appId,
				_state.toString(),
				_info != null ? _info : "none"
		);
	}
}
