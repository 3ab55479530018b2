package com.torsara.player.html;

/**
 * Load client of an engine view.
 */
public interface IWebViewLoadClient {
    /**
     * Restores the first-load flags, so the next finished load is reported again.
     */
    void reset();
}
