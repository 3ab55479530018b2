/*
 * Exposes an app definition's id, URL and offline capability through IAppInfo by reading them from
 * the wrapped definition.
 */
package com.torsara.player.hosting.launcher;

public class AppInfo implements IAppInfo {
	private final AppDefinition _app;

	public AppInfo(AppDefinition app) {
		_app = app;
	}

	@Override
	public String getAppId() { return _app.getAppId(); }

	@Override
	public String getAppUrl() { return _app.getAppUrl(); }

	@Override
	public boolean canWorkOffline() { return _app.canWorkOffline(); }
}
