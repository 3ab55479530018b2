/*
 * Wraps one app's definition data and its asset list, and works out once, at construction, what
 * kind of app it is and whether it carries social feeds. Most other queries read straight through
 * to the data, such as triggers, scheduling and play settings. The runtime AppInstance is held
 * separately and can be swapped with setInstance. copy duplicates the data but shares the asset
 * list, and the copy starts with a fresh default instance.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.player.hosting.launcher.data.AppDefinitionData;
import com.torsara.player.hosting.launcher.data.AppPlaySetting;
import com.torsara.player.hosting.launcher.data.AppPlayType;
import com.torsara.player.hosting.launcher.data.Trigger;
import com.torsara.player.hosting.launcher.data.TriggerType;
import com.torsara.sdk.model.asset.Asset;
import com.torsara.sdk.model.social.SocialFeedDefinition;

import java.util.List;

public class AppDefinition {
	private final AppDefinitionData _data;
	private final List<Asset> _assets;
	private final AppKind _kind;
	/**
	 * Starts as an instance whose launcher, service provider and other collaborators are all null;
	 * the real one is set later through setInstance.
	 */
	private AppInstance _instance = new AppInstance();
	private final boolean _isSocialApp;

	private static final String WebPageAppId = "webpage";
	
	public AppDefinition(AppDefinitionData data, List<Asset> assets) {
		this._data = data;
		this._assets = assets;
		// Kind and social flag are computed only here, so later changes to the data's app URL or
		// the asset feeds are not reflected.
		this._kind = computeAppKind();
		this._isSocialApp = computeIsSocialApp();
	}
	
	/**
	 * A non-empty app URL wins over the webpage markers; for example, data with app URL "x" that
	 * is also a webpage extension is classed as WebSdk. Reaching the second test requires a
	 * non-null app id.
	 */
	private AppKind computeAppKind(){
		final String appUrl = this._data.getAppUrl();
		
		if (appUrl != null && !appUrl.isEmpty()) {
			return AppKind.WebSdk;
		}
		
		if (this._data.isWebpageExtension() || this._data.getAppId().equals(WebPageAppId)) {
			return AppKind.WebPage;
		} 
		
		return AppKind.Native;
	}
	
	/**
	 * True as soon as any asset has a non-empty feed list; an empty asset list yields false.
	 */
	private boolean computeIsSocialApp() {
		boolean result = false;
		
		for (final Asset asset: this._assets) {
			if (asset.getFeeds() != null && !asset.getFeeds().isEmpty()) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	public AppKind getKind() {
		return this._kind;
	}
	
	public boolean isWebBased() {
		return (this._kind == AppKind.WebSdk || this._kind == AppKind.WebPage);
	}
	
	public boolean isSocialApp() {
		return this._isSocialApp;
	}
	
	public String getName() { return _data.getName(); }
	public String getClassName() { return _data.getClassName(); }
	public String getAppLocationUrl() { return _data.getAppLocationUrl(); }
	public String getJarAppLocationUrl() { return _data.getJarAppLocationUrl(); }
	public String getAppIconResourceUrl() { return _data.getAppIconResourceUrl(); }
	public int getAppVersion() { return _data.getAppVersion(); }
	public List<Asset> getAssets() { return _assets; }
	public List<SocialFeedDefinition> getFeeds() { return _data.getFeeds(); }

	/**
	 * Linear search by feed id; returns null when no feed matches.
	 */
	public SocialFeedDefinition getFeed(String feedId) {
		for (SocialFeedDefinition feedDefinition : getFeeds()) {
			if(feedDefinition.getId().equals(feedId))
				return feedDefinition;
		}

		return null;
	}

	/**
	 * Needs both an Interaction trigger on the app and a feed whose id equals feedId; either one
	 * alone gives false.
	 */
	public boolean isTriggeredByInteraction(String feedId) {
		if(!isTriggeredByInteraction())
			return false;

		for (SocialFeedDefinition feedDefinition : _data.getFeeds()) {
			if(feedDefinition.getId().equals(feedId))
				return true;
		}

		return false;
	}

	/**
	 * Returns -1 when the app has no TimeInterval trigger.
	 */
	public int getTimeInterval() {
		Trigger time = _data.getTriggerOfType(TriggerType.TimeInterval);
		return time != null ? time.getTimeInterval() : -1;
	}
	public boolean isTriggeredByDefault() { return _data.getTriggerOfType(TriggerType.TimePercentage) != null; }
	public boolean isTriggeredByTime() { return _data.getTriggerOfType(TriggerType.TimeInterval) != null; }
	public boolean isTriggeredByInteraction() { return _data.getTriggerOfType(TriggerType.Interaction) != null; }
	public boolean isDefault() { return _data.isDefault(); }

	public AppInstance getInstance() { return _instance; }
	public void setInstance(AppInstance value) { _instance = value; }

	public String getId() { return _data.getId(); }
	public String getAppId() { return _data.getAppId(); }
	public String getAppUrl() { return _data.getAppUrl(); }

	/**
	 * With no play setting, the type falls back to Duration and the value falls back to the
	 * scheduling's average round time.
	 */
	public AppPlayType getPlayType() {
		AppPlaySetting playSetting = _data.getAppScheduling().getPlaySetting();
		return playSetting == null ? AppPlayType.Duration : playSetting.getPlayType();
	}

	public int getPlayValue() {
		AppPlaySetting playSetting = _data.getAppScheduling().getPlaySetting();
		return playSetting == null ? _data.getAppScheduling().getAverageRoundTimeInSeconds() : playSetting.getValue();
	}

	/**
	 * Writes to the same source that getPlayValue reads, so a set followed by a get returns the
	 * value just set.
	 */
	public void setPlayValue(int value) {
		AppPlaySetting playSetting = _data.getAppScheduling().getPlaySetting();
		if(playSetting != null)
			playSetting.setValue(value);
		else
			_data.getAppScheduling().setAverageRoundTimeInSeconds(value);
	}

	public boolean usesAvgRoundTime() { return _data.getAppScheduling().usesAvgRoundTime(); }
	public boolean canWorkOffline() { return _data.getAppScheduling().canWorkOffline(); }
	/**
	 * Returns 0 when there is no TimePercentage trigger; AppSchedule compares this target share
	 * against actual play time.
	 */
	public int getPctImpressions() {
		Trigger pctTrigger = _data.getTriggerOfType(TriggerType.TimePercentage);
		return pctTrigger != null ? pctTrigger.getPercentage() : 0;
	}

	public String getThemeId() { return _data.getThemeId(); }
	public boolean reloadSingleAsset() { return _data.getAppScheduling().reloadSingleAsset(); }

	public AppDefinitionData getData() { return _data; }
	public boolean isTouchable() { return _data.isTouchable(); }
	public boolean multipleSocialEvents() { return _data.multipleSocialEvents(); }
	public boolean hasGraphics() { return _data.hasGraphics(); }

	/**
	 * The new definition gets a default AppInstance, not this one's runtime state.
	 */
	public AppDefinition copy() {
		return new AppDefinition(_data.copy(), _assets);
	}
}
