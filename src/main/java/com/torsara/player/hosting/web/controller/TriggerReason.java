/*
 * Lists two reasons a page can be triggered: a schedule or an event.
 */
package com.torsara.player.hosting.web.controller;

public enum TriggerReason {
	Schedule,
	Event
}
