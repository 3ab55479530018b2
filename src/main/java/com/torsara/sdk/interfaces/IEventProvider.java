package com.torsara.sdk.interfaces;

/**
 * Delivers events from the host to an IEventListener.
 */
public interface IEventProvider {
    /**
     * Connects the given listener to the event provider.
     */
    void connect(IEventListener listener);

    /**
     * Sets the listener that receives events.
     */
    void setListener(IEventListener listener);
}
