package com.torsara.player.social;

import java.util.Collection;

public interface ISocialClient {

    /**
     * The second collection holds ids of items already cached, sent along with the feed ids in one
     * request.
     */
    void requestItemsForFeeds(Collection<String> feedIds, Collection<String> socialItemIds);
}
