/*
 * Lets the Universal Tween Engine animate a libGDX Color's alpha channel only: getValues reads one
 * float for ALPHA and setValues writes it back, while any other type returns -1 or is ignored.
 */
package com.torsara.player.hosting.view.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.Color;

public class ColorTween implements TweenAccessor<Color> {

	public static final int ALPHA = 4;
	
	@Override
	public int getValues(Color color, int tweenType, float[] returnValues) {
		switch (tweenType) {
			case ALPHA:
				returnValues[0] = color.a;
				return 1;
			default:
				return -1;
		}
	}

	@Override
	public void setValues(Color color, int tweenType, float[] newValues) {
		switch (tweenType) {
        	case ALPHA:
        		color.a = newValues[0];
            	break;
    	}
	}

}
