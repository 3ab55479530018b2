/*
 * Callback contract for new, updated and deleted social items, each passed with its list of feed
 * mappings.
 */
package com.torsara.player.social;

import java.util.List;

public interface IInternalSocialItemListener {

    void onNewSocialItem(String itemId, List<SocialFeedMapping> feedMapping);
    void onUpdateSocialItem(String itemId, List<SocialFeedMapping> feedMapping);
    void onDeleteSocialItem(String itemId, List<SocialFeedMapping> feedMapping);
}
