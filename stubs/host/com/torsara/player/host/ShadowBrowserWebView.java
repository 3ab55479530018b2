/*
 * Stand-in for the browser's part of the system WebView, for the start only (PlayerRun): after
 * loadUrl it reports the load to the view's WebViewClient as a browser does (onPageStarted, then
 * onPageFinished with that URL, on the main thread), with Robolectric's own successful page load.
 * It runs no script, renders nothing and sends nothing over the bridges: a page that waits for its
 * script's start still waits. The tests keep Robolectric's plain WebView and act as the page.
 */
package com.torsara.player.host;

import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowBrowserWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url, additionalHttpHeaders);
    }
}
