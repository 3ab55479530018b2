package com.torsara.player.hosting.web.model;

import com.badlogic.gdx.graphics.Texture;
import com.torsara.sdk.interfaces.IWebView;

/**
 * One web view on screen. The view may be null when none was set; the view belongs to its page
 * controller or the zoning host, not to this layout.
 */
public class ScreenLayout {

    /**
     * Never disposed here, since the view has another owner.
     */
    private final IWebView _view;

    public ScreenLayout(IWebView view) {
        _view = view;
    }

    /**
     * Null when there is no view.
     */
    public Texture getScreenshot() {
        return _view != null ? _view.getScreenshot() : null;
    }

    /**
     * Package-private so only Content shows and hides the view.
     */
    void show() {
        if (_view != null) {
            _view.show();
        }
    }

    void hide() {
        if (_view != null) {
            _view.hide();
        }
    }
}
