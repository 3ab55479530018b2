/*
 * Lists the three kinds of trigger that a Trigger stores by name.
 */
package com.torsara.player.hosting.launcher.data;

public enum TriggerType {
    TimePercentage,
    TimeInterval,
    Interaction
}
