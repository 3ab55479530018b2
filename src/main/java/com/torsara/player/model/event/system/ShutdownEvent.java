/*
 * Immutable event carrying one reason string, given at construction and returned unchanged.
 */
package com.torsara.player.model.event.system;

public class ShutdownEvent {
	private final String _rebootReason;

	public ShutdownEvent(String rebootReason) {
		_rebootReason = rebootReason;
	}

	public String getRebootReason() {
		return _rebootReason;
	}
}
