/*
 * Listener passed to IWebView.load and loadPage, with the url reported on success or failure.
 */
package com.torsara.sdk.interfaces;

public interface IWebViewListener {
    void onPageLoaded(String url);
    void onFailure(String url, int code, String description);
}
