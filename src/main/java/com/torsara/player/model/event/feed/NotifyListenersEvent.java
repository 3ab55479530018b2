/*
 * Immutable pair of a social operation and the item it applies to, so both travel together as a
 * single event object.
 */
package com.torsara.player.model.event.feed;

import com.torsara.player.model.social.SocialOperation;
import com.torsara.sdk.model.social.SocialItem;

public class NotifyListenersEvent {
	private final SocialOperation _operation;
	private final SocialItem _item;

	public NotifyListenersEvent(SocialOperation operation, SocialItem item){
		_operation = operation;
		_item = item;
	}

	public SocialOperation getSocialOperation() {
		return _operation;
	}

	public SocialItem getSocialItem() {
		return _item;
	}
}
