/*
 * Stand-in for Crosswalk (org.xwalk.core.XWalkView), a browser engine that no registry serves.
 * Only the members the project calls; it renders and loads nothing. The system WebView path
 * (setting UseWebView=true, AndroidWebView) is the one that runs here.
 */
package org.xwalk.core;

import android.content.Context;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {
    private final XWalkSettings _settings = new XWalkSettings();

    public XWalkView(Context context) {
        super(context);
    }

    public void setResourceClient(XWalkResourceClient client) {
    }

    public void setUIClient(XWalkUIClient client) {
    }

    public void setDownloadListener(XWalkDownloadListener listener) {
    }

    public void addJavascriptInterface(Object object, String name) {
    }

    public void setInitialScale(int scaleInPercent) {
    }

    public XWalkSettings getSettings() {
        return _settings;
    }

    public void loadUrl(String url) {
    }

    public void setUserAgentString(String userAgent) {
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
    }

    public void clearCache(boolean includeDiskFiles) {
    }

    public void pauseTimers() {
    }

    public void resumeTimers() {
    }

    public void captureBitmapAsync(XWalkGetBitmapCallback callback) {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onDestroy() {
    }
}
