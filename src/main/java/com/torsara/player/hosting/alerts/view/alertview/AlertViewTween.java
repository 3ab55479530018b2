/*
 * Lets the Universal Tween Engine animate an AlertView by mapping six tween-type codes onto its
 * position, width, message alpha and message offset. getValues copies the current values into the
 * engine's array and returns how many it filled. setValues writes interpolated values back through
 * the view's setters and keeps the other coordinate for single-axis types. The same codes must be
 * handled in both methods.
 */
package com.torsara.player.hosting.alerts.view.alertview;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class AlertViewTween implements TweenAccessor<AlertView>
{
    /**
     * Codes passed as tweenType; POS_XY is the only type that uses two values.
     */
    public static final int POS_XY = 0;
    public static final int POS_X = 1;
    public static final int POS_Y = 2;
    public static final int WIDTH = 3;
    public static final int MESSAGE_ALPHA  = 4;
    public static final int MESSAGE_Y  = 5;

    @Override
    public int getValues(final AlertView target, final int tweenType, final float[] returnValues)
    {
        final int returnVal;
        switch (tweenType)
        {
            case POS_XY:
                returnValues[0] = target.getDimensions().x;
                returnValues[1] = target.getDimensions().y;
                returnVal = 2;
                break;
            case POS_X:
                returnValues[0] = target.getDimensions().x;
                returnVal = 1;
                break;
            case POS_Y:
                returnValues[0] = target.getDimensions().y;
                returnVal = 1;
                break;
            case WIDTH:
                returnValues[0] = target.getDimensions().width;
                returnVal = 1;
                break;
            case MESSAGE_ALPHA:
                returnValues[0] = target.getMessageAlpha();
                returnVal = 1;
                break;
            case MESSAGE_Y:
                returnValues[0] = target.getMessagePosition().y;
                returnVal = 1;
                break;
            default:
                // An unknown type trips the assert when assertions are enabled; otherwise -1 is
                // returned.
                assert false;
                returnVal = -1;
                break;
        }
        return returnVal;
    }

    @Override
    public void setValues(final AlertView target, final int tweenType, final float[] newValues)
    {
        // Read once so the single-axis cases can keep the coordinate that isn't tweened.
        final Rectangle dim = target.getDimensions();
        switch (tweenType)
        {
            case POS_XY:
                target.setPosition(newValues[0], newValues[1]);
                break;
            case POS_X:
                target.setPosition(newValues[0], dim.y);
                break;
            case POS_Y:
                target.setPosition(dim.x, newValues[0]);
                break;
            case WIDTH:
                target.setAlertWidth(newValues[0]);
                break;
            case MESSAGE_ALPHA:
                target.setMessageAlpha(newValues[0]);
                break;
            case MESSAGE_Y:
                // Only y is tweened; the current x of the message offset is passed back unchanged.
                final Vector2 pos = target.getMessagePosition();
                target.setMessagePosition(pos.x, newValues[0]);
                break;
            default:
                assert false;
                break;
        }
    }
}
