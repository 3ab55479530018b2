/*
 * Immutable pair of a social item and a flag saying whether it matched, both set once in the
 * constructor.
 */
package com.torsara.player.social;

import com.torsara.player.social.model.SocialItemInFeed;

public class SocialItemInFeedMatch {
    private final SocialItemInFeed _item;
    private final boolean _isMatch;

    public SocialItemInFeedMatch(SocialItemInFeed item, boolean match) {
        _item = item;
        _isMatch = match;
    }

    public SocialItemInFeed getItem() {
        return _item;
    }

    public boolean isMatch() {
        return _isMatch;
    }
}
