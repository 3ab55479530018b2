package com.torsara.player.html;

import com.torsara.sdk.interfaces.IWebView;
import com.torsara.sdk.interfaces.IWebViewFactory;

/**
 * Creates and pools the web views of the player.
 */
public interface IWebCore extends IWebViewFactory {
    /**
     * Applies the current settings (sound); called at start and on settings change.
     */
    void initialize();

    /**
     * Creates a screen-sized view; blocks until it exists, so it must not be called on the UI
     * thread.
     */
    IWebView createView();

    /**
     * Tears down every view.
     */
    void dispose();
}
