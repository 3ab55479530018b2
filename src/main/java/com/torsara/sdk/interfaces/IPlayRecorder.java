package com.torsara.sdk.interfaces;

/**
 * This interface provides a single wrapper for reporting custom events.
 */
public interface IPlayRecorder {
    /**
     * quantity lets one call report several occurrences of the same event.
     */
    void report(String widget, String event, String value, int quantity);
}
