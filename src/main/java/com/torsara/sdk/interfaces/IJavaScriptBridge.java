package com.torsara.sdk.interfaces;

/**
 * If a class implements the IJavaScriptBridge interface, it can be attached to an IWebView and will be visible to the
 * HTML document.
 *
 * @see IWebView#attachBridge(IJavaScriptBridge, String)
 */
public interface IJavaScriptBridge {
    /**
     * Called for each message sent by the attached HTML document.
     */
    void receive(String message);

    /**
     * Releases any resources held by the bridge.
     */
    void dispose();
}
