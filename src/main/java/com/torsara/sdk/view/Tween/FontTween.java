/*
 * Lets the Tween engine animate a libGDX BitmapFontCache. The engine calls getValues with one of
 * the type constants to read the current numbers into its buffer and learn how many there are. It
 * then calls setValues with interpolated numbers of the same type to write them back. Position
 * types move the cache with setPosition, and color and alpha types change its tint.
 */
package com.torsara.sdk.view.Tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.BitmapFontCache;

/**
 * Property accessor to allow libGDX BitmapFontCache class to be used with
 * the Tween engine.
 */
public class FontTween implements TweenAccessor<BitmapFontCache> {
    /**
     * Tween type ids that choose which cache properties are read and written; the count getValues
     * returns for a type sets how many slots the engine interpolates.
     */
    public static final int POS_XY = 1;
    public static final int SCALE = 2;
    public static final int COLOR = 3;
    public static final int POS_X = 4;
    public static final int POS_Y = 5;
    public static final int ALPHA = 6;

    @Override
    public int getValues(BitmapFontCache target, int tweenType, float[] returnValues) {
        // This stays -1 for an id that no case below matches, so the engine gets no value count
        // for an unknown type.
        int valueCount = -1;
        switch (tweenType){
            case POS_XY:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                valueCount = 2;
                break;
            case SCALE:
                valueCount = 2;
                break;
            case COLOR:
                // COLOR fills four slots in r, g, b, a order, so returnValues must hold at least
                // four entries.
                returnValues[0] = target.getColor().r;
                returnValues[1] = target.getColor().g;
                returnValues[2] = target.getColor().b;
                returnValues[3] = target.getColor().a;
                valueCount = 4;
                break;
            case POS_X:
                returnValues[0] = target.getX();
                valueCount = 1;
                break;
            case POS_Y:
                returnValues[0] = target.getY();
                valueCount = 1;
                break;
            // Alpha is read from the cache color, and setValues writes it through setColors with
            // the cache color's RGB, so the tint is kept while alpha tweens.
            case ALPHA:
                returnValues[0] = target.getColor().a;
                valueCount = 1;
                break;
        }
        return valueCount;
    }

    @Override
    public void setValues(BitmapFontCache target, int tweenType, float[] newValues) {
        switch (tweenType){
            case POS_XY:
                target.setPosition(newValues[0], newValues[1]);
                break;
            case COLOR:
                // Writes all four channels in the order getValues read them, e.g. values (1, 0, 0,
                // 0.5) give half-transparent red.
                target.setColor(newValues[0], newValues[1], newValues[2], newValues[3]);
                break;
            case POS_X:
                // Reading the current y back keeps it unchanged, so only x moves; POS_Y below does
                // the same with x.
                target.setPosition(newValues[0], target.getY());
                break;
            case POS_Y:
                target.setPosition(target.getX(), newValues[0]);
                break;
            case ALPHA:
                target.setColors(target.getColor().r, target.getColor().g, target.getColor().b, newValues[0]);
                break;
        }
    }
}
