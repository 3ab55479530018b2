/*
 * Ranks alerts; declaration order sets compareTo ranking, None lowest.
 */
package com.torsara.player.hosting.alerts.model;

public enum PriorityType
{
	None,
	Low,
	Medium,
	High,
	Critical
}
