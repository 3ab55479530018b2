/*
 * Callbacks attached through ISocialProvider.connect. New and updated items arrive as a full
 * SocialItem, but deletions carry only the item id.
 */
package com.torsara.sdk.interfaces;

import com.torsara.sdk.model.social.SocialItem;

public interface ISocialItemListener {
    void onNewItem(String feedId, SocialItem item);
    void onUpdateItem(String feedId, SocialItem item);
    void onDeleteItem(String feedId, String itemId);
}
