/*
 * Event carrying a single touchable flag that is fixed at construction and has no setter.
 */
package com.torsara.player.model.event.system;

public class TouchEvent {
	private boolean _isTouchable;

	public TouchEvent(boolean touchable) {
		_isTouchable = touchable;
	}

	public boolean isTouchable() {
		return _isTouchable;
	}
}
