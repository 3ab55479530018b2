/*
 * Plain holder of precomputed alert sizes, scale factors and screen dimensions, which
 * AlertLayoutFactory fills in and callers read as public fields.
 */
package com.torsara.player.hosting.alerts.view.layout;

public class AlertLayout {
    public float _screenWidth;
    public float _screenHeight;
    public float _scaleX;
    public float _scaleY;
    public float _iconSize;
    public float _badgeSize;
    public int _fontSize;
    public float _bottomPadding;
    public float _iconPadding;
    public float _rightPadding;
    public float _alertHeight;
    public float _alertSidePadding;
}
