/*
 * Receives host events from IEventProvider as an event id with an on or off flag.
 */
package com.torsara.sdk.interfaces;

public interface IEventListener {
    void onEvent(String eventId, boolean isOn);
}
