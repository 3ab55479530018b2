package com.torsara.sdk.interfaces;

/**
 * Width and height set the size of the new view.
 */
public interface IWebViewFactory {
    // Create a new webview with the given dimensions
    IWebView createView(int width, int height);
}
