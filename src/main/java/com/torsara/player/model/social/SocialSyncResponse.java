/*
 * Holds an eduId, a feed id and a collection of item ids in final fields. The collection is stored
 * as passed in, not copied.
 */
package com.torsara.player.model.social;

import java.util.Collection;

public class SocialSyncResponse {
    private final String _eduId;
    private final String _feedId;
    private final Collection<String> _itemIds;

    public SocialSyncResponse(String eduId, String feedId, Collection<String>itemIds) {
        _eduId = eduId;
        _feedId = feedId;
        _itemIds = itemIds;
    }

    public String getEduId() { return _eduId; }
    public String getFeedId() { return _feedId; }
    public Collection<String> getItemIds() { return _itemIds; }
}
