/*
 * Keeps the items of one social feed in a list sorted on insert and pushes each insert, update and
 * delete to the registered listeners. addItem and removeItem change the list under its own monitor
 * and call the listeners synchronously while still holding it, and an exception from a listener is
 * logged and skipped. A newly added listener gets the current items replayed on a separate thread.
 * isItemAllowed turns the profanity level in the feed definition into an accept rule.
 */
package com.torsara.player.model.social;

import com.torsara.player.hosting.model.ProfanityFilterLevel;
import com.torsara.player.social.model.SocialItemInFeed;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.ISocialItemListener;
import com.torsara.sdk.model.social.SocialFeedDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocialFeed {

	private final SocialFeedDefinition _def;
	private final List<SocialItemInFeed> _socialItems;
	/**
	 * Copy-on-write, so notify can iterate the listeners without _lock while other threads add or
	 * remove listeners.
	 */
	private final List<ISocialItemListener> _listeners;
	private final ILog _log;
	/**
	 * Guards listener registration and removal; the item list is guarded by its own monitor
	 * instead.
	 */
	private final Object _lock;

	public SocialFeed(SocialFeedDefinition def, ILog log) {
		_def = def;
		_socialItems = new ArrayList<>();
		// The sub-log is named after the feed ID, for example SocialFeed_42 for feed ID 42.
		_log = log.getSubLog(String.format("SocialFeed_%s", _def.getId()));
		_listeners = new CopyOnWriteArrayList<>();
		_lock = new Object();
	}

	public SocialFeedDefinition getFeedDef() {
		return _def;
	}

	public String getId() {
		return _def.getId();
	}

	public void addListener(final ISocialItemListener listener) {
		final Collection<SocialItemInFeed> currentItems;
        // The listener is registered before the snapshot is taken, and the snapshot is a copy, so
        // the replay thread never reads the live list.
        synchronized (_lock) {
            _listeners.add(listener);
            currentItems = getItems();
        }

        // Replay the existing items to the new listener off the caller's thread.
        Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Replay follows the snapshot's order and uses onNewItem, as inserts do, but
				// without notify's exception handling, so an exception from the listener ends the
				// rest of the replay.
				for (SocialItemInFeed item : currentItems) {
					listener.onNewItem(getId(), item.toSocialItem());
				}
			}
		});

        thread.start();
	}

	/**
	 * Returns true when no listeners remain afterwards, which includes removing a listener that
	 * was never registered from an already empty list.
	 */
	public boolean removeListener(ISocialItemListener listener) {
		synchronized (_lock) {
			_listeners.remove(listener);
			return _listeners.isEmpty();
		}
	}

	/**
	 * Returns a copy taken under the list's monitor, so callers can iterate it or keep it without
	 * locking.
	 */
	public List<SocialItemInFeed> getItems() {
        synchronized (_socialItems) {
		    return new ArrayList<SocialItemInFeed>(_socialItems);
        }
	}

    public void addItem(SocialItemInFeed item) {
        synchronized (_socialItems) {
            // Finds an existing entry through SocialItemInFeed.equals; only a match leads to the
            // saved-time comparison.
            int itemIdx = _socialItems.indexOf(item);
            if (itemIdx == -1) {
                _log.debug("Adding item '%s'.", item.getId());
                _socialItems.add(item);
                // The list is re-sorted by the items' natural ordering after each insert.
                Collections.sort(_socialItems);
                notify(SocialOperation.Insert, item);
            } else {
                SocialItemInFeed oldItem = _socialItems.get(itemIdx);
                // Only a strictly later last-saved time replaces the stored item; an equal or
                // older one is dropped and no listener is told.
                if (item.getLastSavedTime().isAfter(oldItem.getLastSavedTime())) {
                    _log.debug("Updating item '%s'.", item.getId());
                    // The new item goes in at the old item's index with no re-sort.
                    _socialItems.remove(itemIdx);
                    _socialItems.add(itemIdx, item);
                    notify(SocialOperation.Update, item);
                }
            }
        }
    }

    public SocialItemInFeed removeItem(String itemId) {
        synchronized (_socialItems) {
            if (!_socialItems.isEmpty()) {
                // Scans from the end and stops at the first match, so if several items share the
                // ID only the last one is removed; returns null when none matches or the list is
                // empty.
                for (int i = _socialItems.size() - 1; i >= 0; i--) {
                    SocialItemInFeed item = _socialItems.get(i);
                    if (item.getId().equals(itemId)) {
                        _socialItems.remove(i);
                        notify(SocialOperation.Delete, item);
                        return item;
                    }
                }
            }
            return null;
        }
    }

	/**
	 * Runs on the thread that changed the item list while that list's monitor is still held.
	 */
	private void notify(SocialOperation operation, SocialItemInFeed item) {
		for (ISocialItemListener listener : _listeners) {
			notify(listener, operation, item);
		}
	}

	private void notify(ISocialItemListener listener, SocialOperation operation, SocialItemInFeed item) {
		try {
			// None has no case here, so it reaches no listener.
			switch (operation) {
				case Insert:
					listener.onNewItem(getId(), item.toSocialItem());
					break;
				case Update:
					listener.onUpdateItem(getId(), item.toSocialItem());
					break;
				case Delete:
					listener.onDeleteItem(getId(), item.getId());
					break;
			}
		} catch (Exception e) {
			_log.exception(e, String.format("notifyListener(%s, %s)", operation.name(), item.getId()));
		}
	}

	public boolean needsApproval() {
		return _def.needsApproval();
	}

	/**
	 * valueOf throws IllegalArgumentException when the level string matches no
	 * ProfanityFilterLevel constant. Strict needs a zero count, Medium needs an empty word list,
	 * and Off allows everything. Any other level leaves the false default. For example, a count of
	 * 2 with an empty word list passes Medium but fails Strict.
	 */
	public boolean isItemAllowed(int profanityCount, List<String> profaneWords) {
		boolean isItemAllowed  = false;
		ProfanityFilterLevel profanityLevel = ProfanityFilterLevel.valueOf(_def.getProfanityLevel());
		switch (profanityLevel) {
			case Strict:
				isItemAllowed = profanityCount == 0;
				break;
			case Medium:
				isItemAllowed = profaneWords.isEmpty();
				break;
			case Off:
				isItemAllowed = true;
				break;
		}

		return isItemAllowed;
	}

}
