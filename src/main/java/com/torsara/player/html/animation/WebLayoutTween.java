/*
 * Exposes WebLayout's position and alpha to the tween engine, keyed by the POS_XY and ALPHA type
 * ids. getValues returns how many floats it wrote, which is two for position and one for alpha. An
 * unknown id gives -1 and writes nothing, and setValues ignores unknown ids.
 */
package com.torsara.player.html.animation;

import aurelienribon.tweenengine.TweenAccessor;

public class WebLayoutTween implements TweenAccessor<WebLayout> {
    public static final int POS_XY = 0;
    public static final int ALPHA = 1;

    @Override
    public int getValues(WebLayout target, int tweenType, float[] returnValues) {
        // Stays -1 for any type id other than POS_XY or ALPHA.
        int returnValue = -1;
        switch (tweenType) {
            case POS_XY: {
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                returnValue = 2;
                break;
            }
            case ALPHA: {
                returnValues[0] = target.getAlpha();
                returnValue = 1;
                break;
            }
        }
        return returnValue;
    }

    @Override
    public void setValues(WebLayout target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case POS_XY: {
                target.setPosition(newValues[0], newValues[1]);
                break;
            }
            case ALPHA: {
                target.setAlpha(newValues[0]);
                break;
            }
        }
    }
}
