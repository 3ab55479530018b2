package com.torsara.player.social;

import com.torsara.player.social.model.ServerSocialItem;

import java.util.List;

/**
 * Carries one social item change with the feeds it matched. The item ID is always set; the item
 * itself is null for delete messages.
 */
public class SocialItemMessage {

    /**
     * Class constructor (type: add/update).
     * @param actionType Message type.
     * @param item Social item.
     */
    public SocialItemMessage(SocialActionType actionType, ServerSocialItem item) {
        _actionType = actionType;
        _item = item;
        // Throws NullPointerException if item is null, so add/update messages must carry an item.
        _itemId = item.getId();
    }

    /**
     * Class constructor (type: delete).
     * @param actionType Message type.
     * @param itemId Social item ID.
     */
    public SocialItemMessage(SocialActionType actionType, String itemId) {
        _actionType = actionType;
        _itemId = itemId;
        // Delete messages carry only the ID, so callers must use getItemId rather than getItem for
        // them.
        _item = null;
    }

    /**
     * Returns the message type
     * @return Message type.
     */
    public SocialActionType getActionType() {
        return _actionType;
    }

    /**
     * Returns the social item ID.
     * @return Social item ID.
     */
    public String getItemId() { return _itemId; }

    /**
     * Returns the social item.
     * @return Social item or {@code null} if message type is 'delete'.
     */
    public ServerSocialItem getItem() {
        return _item;
    }

    /**
     * Sets IDs of feeds that matched this item.
     * @param feedIds IDs of feeds.
     */
    public void setFeedIds(List<String> feedIds) { _feedIds = feedIds; }

    /**
     * Returns IDs of feeds that matched this item.
     * @return List of feed IDs or {@code null} if not set.
     */
    public List<String> getFeedIds() {
        return _feedIds;
    }

    /**
     * Not final: set after construction by the parser, and null until set.
     */
    private List<String> _feedIds;
    private final SocialActionType _actionType;
    private final ServerSocialItem _item;
    private final String _itemId;

} // class
