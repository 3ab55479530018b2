package com.torsara.player.hosting.web.model;

/**
 * What a web page app has on screen: its current layout.
 */
public class Content {

    /**
     * Null until a layout is set and after dispose. show and hide then do nothing.
     */
    private ScreenLayout _currentLayout;

    public Content() {
    }

    public void setCurrentLayout(ScreenLayout layout) {
        _currentLayout = layout;
    }

    public ScreenLayout getCurrentLayout() {
        return _currentLayout;
    }

    public void show() {
        if (_currentLayout != null) {
            _currentLayout.show();
        }
    }

    /**
     * A page that reloads on show is also unloaded by its view.
     */
    public void hide() {
        if (_currentLayout != null) {
            _currentLayout.hide();
        }
    }

    /**
     * Drops the layout; the view itself is disposed by its owner.
     */
    public void dispose() {
        // The layout's view is left alone here.
        _currentLayout = null;
    }
}
