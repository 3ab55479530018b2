/*
 * Public-field record for one asset of an app: id, value, duration, order, schedule, theme id and
 * its own social feed definitions.
 */
package com.torsara.player.hosting.launcher.data;

import com.torsara.sdk.model.social.SocialFeedDefinition;

import java.util.List;

public class AssetData
{
  public String Id;
  public String Value;
  public int Duration;
  public int Order;
  public AssetScheduleData Schedule;
  public String ThemeId;
  public List<SocialFeedDefinition> Feeds;
}
