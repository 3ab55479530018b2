package com.torsara.player.social;

import java.util.Collection;
import java.util.List;

public interface ISocialClient {

    /**
     * The second collection holds ids of items already cached, sent along with the feed ids in one
     * request.
     */
    void requestItemsForFeeds(Collection<String> feedIds, Collection<String> socialItemIds);

    /**
     * Answers a sync request with the ids of the items this player holds for the feed.
     */
    void sendSyncResponse(String feedId, List<String> itemIds);
}
