/*
 * Adapts a Crosswalk XWalkView to the IAndroidView interface, passing most calls straight to the
 * wrapped view. The parent ViewGroup is used only by show, which raises the view above its
 * siblings. show and hide pair visibility changes with the view's onShow and onHide calls, in
 * opposite order.
 */
package com.torsara.player.html;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import org.xwalk.core.XWalkGetBitmapCallback;
import org.xwalk.core.XWalkView;

public class XWalkAndroidView  implements IAndroidView {
    private final XWalkView _view;
    private final ViewGroup _viewGroup;

    public XWalkAndroidView(XWalkView view, ViewGroup viewGroup) {
        _view = view;
        _viewGroup = viewGroup;
    }

    @Override
    public void setUserAgentString(String userAgent) {
        _view.setUserAgentString(userAgent);
    }

    @Override
    public void evaluateJavascript(String javascript){
        // The null callback means any result the script returns is dropped.
        _view.evaluateJavascript(javascript, null);
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        _view.setInitialScale(scaleInPercent);
    }

    @Override
    public void load(String url) {
        _view.loadUrl(url);
    }

    @Override
    public void reload(String url) {
        // Reloading loads the given URL again rather than refreshing whatever page is currently
        // shown.
        _view.loadUrl(url);
    }

    @Override
    public void setVisibility(int visibility) {
        _view.setVisibility(visibility);
    }

    @Override
    public void clearCache() {
        _view.clearCache(true);
    }

    @Override
    public void pauseTimers() {
        _view.pauseTimers();
    }

    @Override
    public void resumeTimers() {
        _view.resumeTimers();
    }

    @Override
    public void captureBitmapAsync(final ICaptureBitmapListener listener) {
        _view.captureBitmapAsync(new XWalkGetBitmapCallback() {
            @Override
            public void onFinishGetBitmap(Bitmap bitmap, int i) {
                listener.onFinished(bitmap);
            }
        });
    }

    @Override
    public void show() {
        _view.setVisibility(View.VISIBLE);
        // Reorders the parent's children so this view draws above its siblings; it becomes visible
        // first, then is notified by onShow.
        _viewGroup.bringChildToFront(_view);
        _view.onShow();
    }

    @Override
    public void hide() {
        // Runs in the reverse order of show: onHide is called while the view is still visible.
        _view.onHide();
        _view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void unload(){
        // Navigates to a blank page instead of destroying the view, so a later load can reuse it.
        _view.loadUrl("about:blank");
    }

    @Override
    public void resize(int width, int height) {
        // Places the view at the parent's origin with exactly the given size.
        _view.layout(0, 0, width, height);
    }
}
