/*
 * Lets the Universal Tween Engine read and write a libGDX Sprite's position, scale, color, alpha
 * or size, chosen by the integer type constants below. The engine calls getValues to learn the
 * start values and how many there are, then calls setValues each update with the interpolated
 * values.
 */
package com.torsara.player.hosting.transition;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.Sprite;

public class SpriteTween implements TweenAccessor<Sprite> {
    /**
     * Tween type ids passed to Tween.to; each must stay distinct, because both switches below
     * dispatch on them.
     */
    public static final int POS_XY = 1;
    public static final int SCALE = 2;
    public static final int COLOR = 3;
    public static final int ALPHA = 4;
    public static final int SIZE = 5;

    @Override
    public int getValues(Sprite target, int tweenType, float[] returnValues) {
        // Most types use two values, so two is the default; COLOR overrides it with four and ALPHA
        // with one.
        int returnValue = 2;

        switch (tweenType) {
            case POS_XY:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                break;
            case SCALE:
                returnValues[0] = target.getScaleX();
                returnValues[1] = target.getScaleY();
                break;
            case COLOR:
                returnValues[0] = target.getColor().r;
                returnValues[1] = target.getColor().g;
                returnValues[2] = target.getColor().b;
                returnValues[3] = target.getColor().a;
                returnValue = 4;
                break;
            case ALPHA:
                returnValues[0] = target.getColor().a;
                returnValue = 1;
                break;
            case SIZE:
                returnValues[0] = target.getWidth();
                returnValues[1] = target.getHeight();
                break;
            default:
                // An unknown type reports -1 values and leaves the array untouched.
                returnValue = -1;
                break;
        }

        return returnValue;
    }

    @Override
    public void setValues(Sprite target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case POS_XY:
                target.setPosition(newValues[0], newValues[1]);
                break;
            case SCALE:
                target.setScale(newValues[0], newValues[1]);
                break;
            case COLOR:
                target.setColor(newValues[0], newValues[1], newValues[2], newValues[3]);
                break;
            case ALPHA:
                // Setting alpha this way also forces red, green and blue to 1, so any tint on the
                // sprite becomes white for the length of an alpha tween.
                target.setColor(1, 1, 1, newValues[0]);
                break;
            case SIZE:
                target.setSize(newValues[0], newValues[1]);
                break;
            default:
                break;
        }
    }
}
