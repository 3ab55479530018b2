package com.torsara.player.html;

import android.graphics.Bitmap;

/**
 * Receives an asynchronous capture of a view, on the UI thread.
 */
public interface ICaptureBitmapListener {
    /**
     * The bitmap may be null when the view had no size yet.
     */
    void onFinished(Bitmap bitmap);
}
