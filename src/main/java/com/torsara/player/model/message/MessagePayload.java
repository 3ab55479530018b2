/*
 * Base payload that gives every instance a fresh random UUID string as its identifier.
 */
package com.torsara.player.model.message;

import java.util.UUID;

public class MessagePayload {
	private final String _id;

	public MessagePayload() {
		_id = UUID.randomUUID().toString();
	}

	public String getId() {
		return _id;
	}
}
