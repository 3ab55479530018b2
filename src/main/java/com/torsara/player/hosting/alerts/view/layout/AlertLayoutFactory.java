/*
 * Builds one shared AlertLayout by scaling fixed design sizes from a 1920x1080 virtual screen to
 * the real screen size reported by libGDX, and caches it for later getLayout calls.
 */
package com.torsara.player.hosting.alerts.view.layout;

import com.badlogic.gdx.Gdx;

public class AlertLayoutFactory {
    private final static float VIRTUAL_LONG = 1920;
    private final static float VIRTUAL_SHORT = 1080;

    private static AlertLayout _layout = null;
    private static float _screenWidth = VIRTUAL_SHORT;
    private static float _screenHeight = VIRTUAL_LONG;

    private static final float CUSTOM_SCALE = 1.4f;

    private AlertLayoutFactory() {

    }

    /**
     * Builds the layout on the first call only; later calls return the cached instance even if the
     * screen size has changed since.
     */
    public static AlertLayout getLayout() {
        if (_layout == null) {
            // buildLayout creates the layout and sets its scale
            buildLayout();
        }

        return _layout;
    }

    private static void setScale() {
        _screenWidth = Gdx.graphics.getWidth();
        _screenHeight = Gdx.graphics.getHeight();

        // A landscape screen is divided by 1920 wide and 1080 tall; a portrait or square screen is
        // divided the other way round. For example, a 1080x1920 portrait screen gets scaleX and
        // scaleY of 1.
        _layout._scaleY = _screenWidth > _screenHeight ? (_screenHeight / VIRTUAL_SHORT)
                : (_screenHeight / VIRTUAL_LONG);
        _layout._scaleX = _screenWidth > _screenHeight ? (_screenWidth / VIRTUAL_LONG)
                : (_screenWidth / VIRTUAL_SHORT);
    }

    /**
     * Replaces any cached layout. At a scale of 1, the alert height is about 105, the icon about
     * 84 and the badge about 42.
     */
    public static AlertLayout buildLayout() {
        _layout = new AlertLayout();

        setScale();

        _layout._screenWidth = _screenWidth;
        _layout._screenHeight = _screenHeight;

        _layout._rightPadding = CUSTOM_SCALE * 30.0f * _layout._scaleX;

        _layout._alertHeight = CUSTOM_SCALE * 75.0f * _layout._scaleY;
        _layout._iconSize = _layout._alertHeight * 0.8f;

        _layout._fontSize = (int) (CUSTOM_SCALE * 25.0f * _layout._scaleX);

        _layout._badgeSize = _layout._iconSize * 0.5f;

        _layout._iconPadding = CUSTOM_SCALE * 15.0f * _layout._scaleX;

        _layout._bottomPadding = CUSTOM_SCALE * 20.0f * _layout._scaleY;

        _layout._alertSidePadding = CUSTOM_SCALE * 28.0f * _layout._scaleX;

        return _layout;
    }
}
