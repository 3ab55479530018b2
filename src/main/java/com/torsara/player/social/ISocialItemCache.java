package com.torsara.player.social;

import com.torsara.player.social.model.SocialItemInFeed;

/**
 * Items are removed either by their own id or by the pair of social item id and social feed id.
 */
public interface ISocialItemCache {

    void add(SocialItemInFeed itemInFeed);
    void remove(String id);
    void remove(String itemId, String feedId);
}
