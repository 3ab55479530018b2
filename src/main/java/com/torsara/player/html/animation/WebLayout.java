package com.torsara.player.html.animation;

/**
 * Position and opacity of a page during a transition; starts at (0, 0) and fully opaque.
 */
public class WebLayout {
    private float _x;
    private float _y;
    private float _alpha = 1;

    public float getX() {
        return _x;
    }

    public float getY() {
        return _y;
    }

    public float getAlpha() {
        return _alpha;
    }

    public void setPosition(float x, float y) {
        _x = x;
        _y = y;
    }

    /**
     * Alpha runs from 0, invisible, to 1, fully opaque.
     */
    public void setAlpha(float alpha) {
        _alpha = alpha;
    }
}
