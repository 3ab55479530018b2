/*
 * Message payload naming a requestor, the feed IDs it wants and the item IDs it already holds
 * cached, and it inherits a random ID from MessagePayload. Both collections are stored by
 * reference, not copied, so later changes made through the caller's collections show through the
 * getters.
 */
package com.torsara.player.model.message.payload;

import com.torsara.player.model.message.MessagePayload;

import java.util.Collection;

public class FeedRequestPayload extends MessagePayload {

	private final String _requestorId;
	private final Collection<String> _feedIds;
	private final Collection<String> _cachedItemIds;

	public FeedRequestPayload(String requestorId, Collection<String> feedIds, Collection<String> cachedItemIds){
		_requestorId = requestorId;
		_feedIds = feedIds;
		_cachedItemIds = cachedItemIds;
	}

	public String getRequestorId() {
		return _requestorId;
	}

	public Collection<String> getFeedIds() {
		return _feedIds;
	}

	public Collection<String> getCachedItemIds() {
		return _cachedItemIds;
	}
}
