/*
 * Extends the generic social item list with Foursquare mayor tracking. After the base class stores
 * an item, a mayor checkin newer than the last known one makes its user the current mayor. Every
 * held item is then re-flagged so that only that user's checkins are marked as mayor. Older mayor
 * checkins from anyone else are demoted, and the mayor name and time persist across saves.
 */
package com.torsara.player.model.social;

import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.foursquare.FoursquareItem;

import org.joda.time.DateTime;

public class FoursquareItemList extends SocialItemList {
    /**
     * Creation time of the newest mayor checkin seen; it is null until the first one arrives,
     * which therefore always wins.
     */
    private DateTime _lastFoursquareMayorCheckinTime;
    private String _currentFoursquareMayorName;

	public FoursquareItemList(ILog log) {
		super(SocialNetwork.Foursquare, log);
    }

	@Override
	public SaveItemResult saveItem(SocialItem newItem) {
		_log.verbose("Saving foursquare item " + newItem.toString() + " to foursquareList!");
		SaveItemResult saveItemResult = super.saveItem(newItem);

        FoursquareItem foursquareItem = (FoursquareItem) newItem;
        if (foursquareItem.getIsMayor()) {
            if (_lastFoursquareMayorCheckinTime == null || foursquareItem.getCreatedTime().isAfter(_lastFoursquareMayorCheckinTime)) {
                _lastFoursquareMayorCheckinTime = foursquareItem.getCreatedTime();
                // Strips the word "Mayor" and the whitespace around it, so "X Mayor" becomes "X"
                // and names compare equal with or without that word.
                _currentFoursquareMayorName = foursquareItem.getUserName().replaceAll("\\s*\\bMayor\\b\\s*", "");
                _log.info("The newest Foursquare mayor is now: [" + _currentFoursquareMayorName + "], updating cache");

                // Locks the same list the base class synchronizes on, so the re-flagging cannot
                // interleave with saves, reads or removals.
                synchronized (_socialItems) {
                    for (SocialItem st : _socialItems) {
                        FoursquareItem item = (FoursquareItem) st;
                        if (item.getUserName().replaceAll("\\s*\\bMayor\\b\\s*", "").equals(_currentFoursquareMayorName)) {
                            _log.verbose("Found checkin [" + item.getUserName() + "] matches with current mayor. Updating flag to isMayor = true");
                            item.setIsMayor(true);
                            if (_socialItems.contains(st)) {
                                ((FoursquareItem)_socialItems.get(_socialItems.indexOf(st))).setIsMayor(true);
                            }
                        } else {
                            _log.verbose("Removing mayor flag on checkin " + item.getUserName());
                            item.setIsMayor(false);
                            if (_socialItems.contains(st)) {
                                ((FoursquareItem)_socialItems.get(_socialItems.indexOf(st))).setIsMayor(false);
                            }
                        }
                    }
                }
            } else if (!foursquareItem.getUserName().replaceAll("\\s*\\bMayor\\b\\s*", "").equals(_currentFoursquareMayorName)) {
                _log.verbose("Current mayor is: " + _currentFoursquareMayorName + " does not equal: " + foursquareItem.getUserName());
			    _log.verbose("Received old Mayor (likely from initial load). Demoting");
                foursquareItem.setIsMayor(false);
            }
        } else {
            // A stored checkin from the current mayor gets its mayor flag back.
            if (foursquareItem.getUserName().equals(_currentFoursquareMayorName) && _socialItems.contains(newItem)) {
                _log.verbose("Elevating old checkin [" + foursquareItem.getUserName() + "] to mayor status!!");
                synchronized (_socialItems) {
                    ((FoursquareItem)_socialItems.get(_socialItems.indexOf(newItem))).setIsMayor(true);
                }
                _log.verbose("New item: [" + foursquareItem.toString() + "] now has mayor: " + foursquareItem.getIsMayor());
            }
        }

		return saveItemResult;
    }
}
