/*
 * Names a fixed set of three events for alert views.
 */
package com.torsara.player.hosting.alerts.view;

public enum AlertViewEvent
{
	Start,
	MoveUp,
	Stop
}
