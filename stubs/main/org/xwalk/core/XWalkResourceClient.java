/*
 * Stand-in for Crosswalk (org.xwalk.core.XWalkResourceClient), a browser engine that no registry
 * serves. Only the members the project overrides.
 */
package org.xwalk.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
    }

    public void onReceivedClientCertRequest(XWalkView view, ClientCertRequest handler) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }
}
