/*
 * Holds one app definition: identity and location URLs, version, scheduling, display flags, and
 * lists of assets, themes, social feed definitions and triggers. The lists start empty rather than
 * null. Setters for the fields without an underscore return this so calls can be chained, while
 * the underscore fields have void setters. copy makes a new instance with its own scheduling
 * object but the same list objects.
 */
package com.torsara.player.hosting.launcher.data;

import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class AppDefinitionData
{
  private String id;
  private String appId;
  private String appUrl;
  private String appLocationUrl;
  private String jarAppLocationUrl;
  private int appVersion;
  private AppScheduling appScheduling;
  private String name;
  private String className;
  /**
   * The lists default to empty, so getters and getTriggerOfType can iterate them unless a setter
   * has stored null.
   */
  private List<AssetData> assets = new ArrayList<>();
  private List<ThemeData> themes = new ArrayList<>();
  private List<SocialFeedDefinition> feeds = new ArrayList<>();
  private List<Trigger> triggers = new ArrayList<>();
  private boolean isDefault;
  private String _themeId;
  private boolean _isTouchable;
  private String _appIconResourceUrl;
  private boolean _isWebpageExtension;
  private boolean _multipleSocialEvents;
  private boolean _hasGraphics;

  public String getId()
  {
    return id;
  }

  public AppDefinitionData setId(String id)
  {
    this.id = id;
    return this;
  }

  public void setAppIconResourceUrl(String appIconResourceUrl)
  {
    _appIconResourceUrl = appIconResourceUrl;
  }

  public String getAppIconResourceUrl()
  {
    return _appIconResourceUrl;
  }

  public String getAppId()
  {
    return appId;
  }

  public AppDefinitionData setAppId(String appId)
  {
    this.appId = appId;
    return this;
  }

  public String getAppUrl()
  {
    return appUrl;
  }

  public AppDefinitionData setAppUrl(String appUrl)
  {
    this.appUrl = appUrl;
    return this;
  }

  public String getAppLocationUrl()
  {
    return appLocationUrl;
  }

  public AppDefinitionData setAppLocationUrl(String appLocationUrl)
  {
    this.appLocationUrl = appLocationUrl;
    return this;
  }

  public String getJarAppLocationUrl()
  {
    return jarAppLocationUrl;
  }

  public AppDefinitionData setJarAppLocationUrl(String jarAppLocationUrl)
  {
    this.jarAppLocationUrl = jarAppLocationUrl;
    return this;
  }

  public int getAppVersion()
  {
    return appVersion;
  }

  public AppDefinitionData setAppVersion(int appVersion)
  {
    this.appVersion = appVersion;
    return this;
  }

  public AppScheduling getAppScheduling()
  {
    return appScheduling;
  }

  public AppDefinitionData setAppScheduling(AppScheduling appScheduling)
  {
    this.appScheduling = appScheduling;
    return this;
  }

  public String getName()
  {
    return name;
  }

  public AppDefinitionData setName(String name)
  {
    this.name = name;
    return this;
  }

  public String getClassName()
  {
    return className;
  }

  public AppDefinitionData setClassName(String className)
  {
    this.className = className;
    return this;
  }

  public List<AssetData> getAssets()
  {
    return assets;
  }

  public AppDefinitionData setAssets(List<AssetData> assets)
  {
    this.assets = assets;
    return this;
  }

  public List<ThemeData> getThemes()
  {
    return themes;
  }

  public AppDefinitionData setThemes(List<ThemeData> themes)
  {
    this.themes = themes;
    return this;
  }

  public List<SocialFeedDefinition> getFeeds()
  {
    return feeds;
  }

  public AppDefinitionData setFeeds(List<SocialFeedDefinition> feeds)
  {
    this.feeds = feeds;
    return this;
  }

  public List<Trigger> getTriggers()
  {
    return triggers;
  }

  public AppDefinitionData setTriggers(List<Trigger> triggers)
  {
    this.triggers = triggers;
    return this;
  }

  /**
   * Returns the first trigger in list order whose type matches, or null when none matches or the
   * list is empty.
   */
  public Trigger getTriggerOfType(TriggerType triggerType)
  {
    Trigger result = null;

    for (Trigger trigger : triggers)
    {
      if (trigger.getTriggerType() == triggerType)
      {
        result = trigger;
        break;
      }
    }

    return result;
  }

  public boolean isDefault()
  {
    return isDefault;
  }

  public AppDefinitionData setIsDefault(boolean isDefault)
  {
    this.isDefault = isDefault;
    return this;
  }

  public String getThemeId()
  {
    return _themeId;
  }

  public void setThemeId(String themeId)
  {
    _themeId = themeId;
  }

  public boolean isTouchable()
  {
    return _isTouchable;
  }

  public void setIsTouchable(boolean isTouchable)
  {
    _isTouchable = isTouchable;
  }

  public boolean isWebpageExtension()
  {
    return _isWebpageExtension;
  }

  public void setIsWebpageExtension(boolean isWebpageExtension)
  {
    _isWebpageExtension = isWebpageExtension;
  }

  public boolean multipleSocialEvents()
  {
    return _multipleSocialEvents;
  }

  public void setMultipleSocialEvents(boolean multipleSocialEvents)
  {
    _multipleSocialEvents = multipleSocialEvents;
  }

  /**
   * The annotation makes Jackson treat this method as the HasGraphics property; a has prefix is
   * not a standard bean getter name.
   */
  @JsonProperty("HasGraphics")
  public boolean hasGraphics()
  {
    return _hasGraphics;
  }

  public void setHasGraphics(boolean hasGraphics)
  {
    _hasGraphics = hasGraphics;
  }

  /**
   * Copies scalars and strings, and duplicates scheduling through AppScheduling.copy, so
   * appScheduling must be set before calling. Assets, themes, feeds and triggers stay the same
   * list objects, so adding to one instance's list shows up in the other.
   */
  public AppDefinitionData copy()
  {
    AppDefinitionData data = new AppDefinitionData();
    data.setId(id);
    data.setAppIconResourceUrl(_appIconResourceUrl);
    data.setAppId(appId);
    data.setAppUrl(appUrl);
    data.setAppLocationUrl(appLocationUrl);
    data.setJarAppLocationUrl(jarAppLocationUrl);
    data.setAppVersion(appVersion);
    data.setAppScheduling(appScheduling.copy());
    data.setName(name);
    data.setClassName(className);
    data.setAssets(assets);
    data.setThemes(themes);
    data.setFeeds(feeds);
    data.setTriggers(triggers);
    data.setIsDefault(isDefault);
    data.setThemeId(_themeId);
    data.setIsTouchable(_isTouchable);
    data.setIsWebpageExtension(_isWebpageExtension);
    data.setMultipleSocialEvents(_multipleSocialEvents);
    data.setHasGraphics(_hasGraphics);

    return data;
  }
}
