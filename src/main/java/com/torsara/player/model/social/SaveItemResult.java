/*
 * Immutable result pairing the social operation performed with an item given as deleted; both are
 * stored exactly as passed, null included.
 */
package com.torsara.player.model.social;

import com.torsara.sdk.model.social.SocialItem;

public class SaveItemResult {
	private final SocialOperation _socialOperation;
	private final SocialItem _deletedItem;

	public SaveItemResult(SocialOperation operation, SocialItem deletedItem){
		_socialOperation = operation;
		_deletedItem = deletedItem;
	}

	public SocialOperation getSocialOperation(){
		return _socialOperation;
	}

	public SocialItem getDeletedItem() {
		return _deletedItem;
	}
}
