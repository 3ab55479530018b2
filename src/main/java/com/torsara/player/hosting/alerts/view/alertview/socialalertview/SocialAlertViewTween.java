/*
 * Maps integer tween type ids to getters and setters on a social media alert view so the tween
 * engine can read and write its position, width, message alpha and offset, and the sizes of the
 * secondary icon and badge. The state classes pass these ids to Tween.to, the engine calls
 * getValues once to read start values, then calls setValues on each update. Ids must stay unique
 * and in step between the two switches.
 */
package com.torsara.player.hosting.alerts.view.alertview.socialalertview;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * Accessor for the social media alert view
 */
public class SocialAlertViewTween implements TweenAccessor<SocialMediaAlertView> {

    /**
     * Tween type ids, passed by the states as the second argument of Tween.to; every id needs a
     * case in both getValues and setValues.
     */
    public static final int POS_XY = 0;
    public static final int POS_X = 1;
    public static final int POS_Y = 2;
    public static final int WIDTH = 3;
    public static final int MESSAGE_ALPHA = 4;
    public static final int MESSAGE_Y = 5;
    public static final int SECONDARY_ICON_SIZE = 6;
    public static final int BADGE_SIZE = 7;

    /**
     * Get the current values for this view
     *
     * @param view      view to get values from
     * @param tweenType type of tween
     * @param returnValues values of this view
     * @return number of values
     */
    @Override
    public int getValues(SocialMediaAlertView view, int tweenType, float[] returnValues) {
        // Most types animate one float, so one is the default count; only POS_XY overrides it.
        int values = 1;

        switch (tweenType) {
            case POS_XY:
                // POS_XY fills two slots, so the engine must supply an array of length two or more
                // for it.
                returnValues[0] = view.getDimensions().x;
                returnValues[1] = view.getDimensions().y;
                values = 2;
                break;
            case POS_X:
                returnValues[0] = view.getDimensions().x;
                break;
            case POS_Y:
                returnValues[0] = view.getDimensions().y;
                break;
            case WIDTH:
                returnValues[0] = view.getDimensions().width;
                break;
            case MESSAGE_ALPHA:
                returnValues[0] = view.getMessageAlpha();
                break;
            case MESSAGE_Y:
                returnValues[0] = view.getMessagePosition().y;
                break;
            case SECONDARY_ICON_SIZE:
                // Icon and badge are kept square, so their width alone stands for the size.
                returnValues[0] = view.getSecondaryIconSize();
                break;
            case BADGE_SIZE:
                returnValues[0] = view.getBadgeSize();
                break;
            default:
                // An unknown id trips the assertion when assertions are enabled; otherwise -1 is
                // returned as the value count.
                assert false;
                values = -1;
        }

        return values;
    }

    @Override
    public void setValues(SocialMediaAlertView view, int tweenType, float[] newValues) {
        // Read before the switch so the single-axis cases can pass the untouched coordinate back
        // unchanged, e.g. POS_X keeps the current y.
        final Rectangle dimensions = view.getDimensions();
        switch (tweenType) {
            case POS_XY:
                view.setPosition(newValues[0], newValues[1]);
                break;
            case POS_X:
                view.setPosition(newValues[0], dimensions.y);
                break;
            case POS_Y:
                view.setPosition(dimensions.x, newValues[0]);
                break;
            case WIDTH:
                view.setAlertWidth(newValues[0]);
                break;
            case MESSAGE_ALPHA:
                view.setMessageAlpha(newValues[0]);
                break;
            case MESSAGE_Y:
                final Vector2 pos = view.getMessagePosition();
                // Only y is tweened; the current x is passed back so the message stays in its
                // column.
                view.setMessagePosition(pos.x, newValues[0]);
                break;
            case SECONDARY_ICON_SIZE:
                view.setSecondaryIconSize(newValues[0]);
                break;
            case BADGE_SIZE:
                view.setBadgeSize(newValues[0]);
                break;
            default:
                assert false;
        }
    }
}
