/*
 * Stand-in for Crosswalk (org.xwalk.core.XWalkGetBitmapCallback), a browser engine that no registry
 * serves.
 */
package org.xwalk.core;

import android.graphics.Bitmap;

public abstract class XWalkGetBitmapCallback {

    public XWalkGetBitmapCallback() {
    }

    public abstract void onFinishGetBitmap(Bitmap bitmap, int response);
}
