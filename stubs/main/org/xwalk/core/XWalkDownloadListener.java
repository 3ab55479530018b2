/*
 * Stand-in for Crosswalk (org.xwalk.core.XWalkDownloadListener), a browser engine that no registry
 * serves.
 */
package org.xwalk.core;

import android.content.Context;

public abstract class XWalkDownloadListener {

    public XWalkDownloadListener(Context context) {
    }

    public abstract void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                         long contentLength);
}
