/*
 * Plain holder for one zoned app: its URL, asset, icon URL, social feed definitions and
 * scheduling, as public fields with no logic.
 */
package com.torsara.player.hosting.launcher.data;

import com.torsara.sdk.model.social.SocialFeedDefinition;

import java.util.List;

public class ZoningAppData {
    public String Url;
    public ZoningAssetData Asset;
    public boolean HasGraphics;
    public String AppId;
    public String IconUrl;
    public List<SocialFeedDefinition> Feeds;
    public AppScheduling Scheduling;
}
