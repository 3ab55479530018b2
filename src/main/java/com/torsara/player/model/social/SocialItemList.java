/*
 * Keeps a sorted, capped list of social items for one network, shared across threads by
 * synchronizing on the item list. saveItem inserts items not yet present and replaces held items
 * whose last-saved time is newer. It trims the list back to 50 by dropping the first non-favorite,
 * and its SaveItemResult reports the operation and any dropped item. Readers get copies of the
 * list, and removeItem deletes by id.
 */
package com.torsara.player.model.social;

import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocialItemList {
    /**
     * Maximum number of items kept; the 51st insert triggers exactly one removal.
     */
    private static final int CAPACITY = 50;
    private final SocialNetwork _socialNetwork;
    // Intentionally not private, need to allow subclasses to access for synchronization
    protected final List<SocialItem> _socialItems = new ArrayList<SocialItem>();
    protected final ILog _log;

    public SocialItemList(SocialNetwork socialNetwork, ILog log) {
        _socialNetwork = socialNetwork;
        _log = log.getSubLog(_socialNetwork + "SocialItemList");
    }

    public List<SocialItem> getSocialItems() {
        synchronized (_socialItems) {
            // Returns a copy so callers can iterate it without holding the lock.
            return new ArrayList<SocialItem>(_socialItems);
        }
    }

    public SocialNetwork getSocialNetwork() { return _socialNetwork; }

    public SaveItemResult saveItem(SocialItem newItem) {
        SocialOperation saveOperation = SocialOperation.None;
        SocialItem deletedItem = null;
        // Items from another network are rejected, returning SocialOperation.None with no deleted
        // item.
        if (newItem.getSocialNetwork() == _socialNetwork) {
            synchronized(_socialItems) {
                // contains and indexOf go through SocialItem.equals, so an equal item counts as
                // already held even when it is a different object.
                if (!_socialItems.contains(newItem)) {
                    _socialItems.add(newItem);
                    Collections.sort(_socialItems);
                    saveOperation = SocialOperation.Insert;
                    // Trim the list back to capacity.
                    if (_socialItems.size() > CAPACITY) {
                        deletedItem = removeOldestItem();
                    }
                    _log.debug("Successfully added item: [%s] to list.", newItem.toString());
                } else {
                    int existingItemIndex = _socialItems.indexOf(newItem);
                    SocialItem existingItem = _socialItems.get(existingItemIndex);
                    // A missing last-saved time leaves the held item untouched and the result at
                    // None.
                    if (newItem.getLastSaved() == null) {
                        _log.error("%s item doesn't have a last saved time! Id: %s.", newItem.getSocialNetwork().toString(), newItem.getId());
                    } else if (newItem.getLastSaved().isAfter(existingItem.getLastSaved())) {
                        _socialItems.remove(existingItemIndex);
                        _socialItems.add(existingItemIndex, newItem); // replaced in place to keep the sort order
                        saveOperation = SocialOperation.Update;
                        _log.debug("Successfully updated item: [" + newItem + "].");
                    } else {
                        _log.debug("Social item hasn't been updated, it requires no further action.");
                    }
                }
            }
        } else {
            _log.error("Item [" + newItem + "] does not match with this list! Not adding.");
        }

        return new SaveItemResult(saveOperation, deletedItem);
    }

    private SocialItem removeOldestItem() {
        _log.debug("Too many items, removing oldest.");
        SocialItem deletedItem = null;

        // try to find a non-favorite to remove
        for (SocialItem item : _socialItems) {
            if (!item.isFavorite()) {
                deletedItem = item;
                _log.verbose("Found non-favorited item to delete: " + item);
                break;
            }
        }

        if (deletedItem != null) {
            // remove the oldest non-favorited item
            _socialItems.remove(deletedItem);
            _log.debug("Removed oldest item: " + deletedItem);
        } else {
            // otherwise, remove the oldest item
            deletedItem = _socialItems.get(0);
            _socialItems.remove(deletedItem);
            _log.error("Could not find a non-favorited item to remove, removed oldest item anyways.");
        }

        return deletedItem;
    }

    public SocialItem removeItem(String id) {
        synchronized(_socialItems) {
            if (!_socialItems.isEmpty()) {
                // Searches from the end and removes only the last item with this id; it returns
                // null when nothing matches or the list is empty.
                for (int i = _socialItems.size() - 1; i >= 0; i--) {
                    SocialItem item = _socialItems.get(i);
                    if (item.getId().equals(id)) {
                        _socialItems.remove(i);
                        return item;
                    }
                }
            }

            return null;
        }
    }
    
    public boolean containsItem(SocialItem item) {
        synchronized(_socialItems) {
            return _socialItems.contains(item);
        }
    }
}
