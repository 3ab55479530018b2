/*
 * Keeps an ordered list of app definitions along with zoning data and a placeholder flag. It picks
 * apps to play: a default app, the next app for an interaction trigger, and lists filtered by
 * connectivity and trigger type. Play time and statistics are summed or reset across the apps'
 * runtime instances. List order decides ties in every search.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.player.hosting.launcher.data.ZoningData;
import com.torsara.sdk.hosting.AppState;

import java.util.ArrayList;
import java.util.List;

public class AppSchedule {
	/**
	 * Smallest current-round length, in seconds, before canBeChanged lets the current app be
	 * replaced.
	 */
	private static final int MinSecondsPerRound = 5;

	private final List<AppDefinition> _apps = new ArrayList<AppDefinition>();
	private ZoningData _zoningData;
	private boolean _isPlaceholder;

	public void setIsPlaceholder(boolean value) { _isPlaceholder = value; }
	public boolean isPlaceholder() { return _isPlaceholder; }

	public void setZoningData(ZoningData zoningData) {
		_zoningData = zoningData;
	}

	public ZoningData getZoning() {
		return _zoningData;
	}

	public int getSecondsPlayed() {
		int secondsPlayed = 0;
		for (AppDefinition app : _apps) {
			secondsPlayed += app.getInstance().getSecondsPlayed();
		}

		return secondsPlayed;
	}

	public AppDefinition findAppByAppId(String appId) {
		for (AppDefinition app : _apps) {
			if (app.getAppId().equals(appId)) {
				return app;
			}
		}

		return null;
	}

	public List<AppDefinition> getApps() { return this._apps; }

	/**
	 * First looks for an app flagged default, then for the first offline-capable one; returns null
	 * if neither exists.
	 */
	public AppDefinition getDefaultApp() {
		for (AppDefinition app : _apps) {
			if (app.isDefault()) return app;
		}

		// if there's no default then we must find offline-capable app
		for (AppDefinition app : _apps) {
			if (app.canWorkOffline()) return app;
		}

		return null;
	}

	/**
	 * Keeps the current app if it is Ready, fits the connection and handles triggerId. Otherwise
	 * it uses the social feed app if that can play, or else the interaction app furthest below its
	 * target share. Example: with 100 s total, app A targets 30% and played 10 s (diff 20), app B
	 * targets 50% and played 40 s (diff 10), so A wins. Ties keep the earlier app, and the result
	 * can be null.
	 */
	public AppDefinition getNextAppForTrigger(AppDefinition currentApp, String triggerId, boolean isConnected) {
		// keep the current app if it can handle this interaction, otherwise prefer the default social feed
		if (currentApp == null || !canPlay(currentApp, isConnected) || !currentApp.isTriggeredByInteraction(triggerId)) {
			AppDefinition defaultSocialApp = getDefaultSocialApp();
			if (defaultSocialApp != null && canPlay(defaultSocialApp, isConnected)) {
				currentApp = defaultSocialApp;
			} else {
				AppDefinition bestApp = null;
				List<AppDefinition> interactions = filterApps(isConnected, true);
				int seconds = getSecondsPlayed();
				int diffFromPerfectPct = 0;

				for (AppDefinition app : interactions) {
					if (app.isTriggeredByInteraction(triggerId)) {
						// Integer percent of total play time; 0 when nothing has played yet, so
						// the highest target share wins.
						int actualPct = seconds > 0 ? (app.getInstance().getSecondsPlayed() * 100 / seconds) : 0;
						int diff = app.getPctImpressions() - actualPct;

						if (bestApp == null || diff > diffFromPerfectPct) {
							bestApp = app;
							diffFromPerfectPct = diff;
						}
					}
				}

				currentApp = bestApp;
			}
		}

		return currentApp;
	}

	private AppDefinition getDefaultSocialApp() {
		for (AppDefinition app : _apps) {
			String appClassName = app.getClassName();

			if ("com.torsara.socialfeed.SocialFeed".equals(appClassName)) {
				return app;
			}
		}

		return null;
	}

	private static boolean canPlay(AppDefinition app, boolean withConnection) {
		// Only apps whose instance is Ready can be chosen.
		return app.getInstance().getState() == AppState.Ready && matchesConnection(app, withConnection);
	}

	private static boolean matchesConnection(AppDefinition app, boolean withConnection) {
		// when connected any app can be played, if offline then only offline-capable apps are good to go
		return withConnection || app.canWorkOffline();
	}

	/**
	 * Uses the current round only, so a fresh round always starts below the minimum.
	 */
	public static boolean canBeChanged(AppDefinition currentApp) {
		return getSecondsPlayedThisRound(currentApp) >= MinSecondsPerRound;
	}

	public static int getSecondsPlayedThisRound(AppDefinition currentApp) {
		return currentApp.getInstance().getSecondsPlayedThisRound();
	}

	public static int getAssetsPlayedThisRound(AppDefinition currentApp) {
		return currentApp.getInstance().getAssetsPlayedThisRound();
	}

	public static boolean canPlayInteraction(AppDefinition app, boolean withConnection) {
		return canPlay(app, withConnection) && matchesInteraction(app, true);
	}

	/**
	 * With fetchInteractionApps true, returns playable apps that have an Interaction trigger; with
	 * false, those that have a TimePercentage trigger.
	 */
	public List<AppDefinition> filterApps(boolean withConnection, boolean fetchInteractionApps) {
		List<AppDefinition> list = new ArrayList<AppDefinition>();
		for (AppDefinition app: _apps) {
			if (canPlay(app, withConnection) && matchesInteraction(app, fetchInteractionApps)) {
				list.add(app);
			}
		}

		return list;
	}

	private static boolean matchesInteraction(AppDefinition app, boolean value) {
		return (value && app.isTriggeredByInteraction()) || (!value && app.isTriggeredByDefault());
	}

	public void resetPlayStatistics() {
		for (AppDefinition app: _apps) {
			app.getInstance().resetPlayStatistics();
		}
	}

	/**
	 * App definitions are copied with fresh instances, while the zoning data object is shared.
	 */
	public AppSchedule copy() {
		AppSchedule schedule = new AppSchedule();
		for (AppDefinition app : _apps) {
			schedule.getApps().add(app.copy());
		}

		schedule.setIsPlaceholder(this._isPlaceholder);
		schedule.setZoningData(this._zoningData);
		return schedule;
	}
}
