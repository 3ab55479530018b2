/*
 * Pairs an asset id with either a stored social item or a feed id. Each constructor sets one of
 * the two and leaves the other null, so callers must check which one is present.
 */
package com.torsara.player.social;

import com.torsara.player.social.model.SocialItemInFeed;

public class SocialFeedMapping {
    private final SocialItemInFeed _item;
    private final String _feedId;
    private final String _assetId;

    public SocialFeedMapping(SocialItemInFeed item, String assetId) {
        _item = item;
        _feedId = null;
        _assetId = assetId;
    }

    public SocialFeedMapping(String feedId, String assetId) {
        _item = null;
        _feedId = feedId;
        _assetId = assetId;
    }

    public SocialItemInFeed getItem() {
        return _item;
    }

    public String getFeedId() {
        return _feedId;
    }

    public String getAssetId() {
        return _assetId;
    }
}
