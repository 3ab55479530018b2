/*
 * Exposes a libGDX BitmapFontCache to the Universal Tween Engine so that text position and color
 * can be animated. getValues copies the current values for a tween type into the engine's array
 * and returns the count for that type. setValues applies the interpolated values back, and the
 * shared type constants tie the two methods together.
 */
package com.torsara.player.hosting.view.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.BitmapFontCache;

public class FontTween implements TweenAccessor<BitmapFontCache> {
	
	public static final int POS_XY = 1;
	
	public static final int SCALE = 2;
	
	public static final int COLOR = 3;
	
	public static final int POS_X = 4;
	
	public static final int POS_Y = 5;
	
	@Override
	public int getValues(BitmapFontCache font, int tweenType, float[] returnValues) {
		switch (tweenType) {
			case POS_XY:
				returnValues[0] = font.getX();
				returnValues[1] = font.getY();
				return 2;
		
			// scale values are not written, only the count is reported
			case SCALE:
				return 2;
		
			// Channels go in r, g, b, a order, the same order that setValues passes to setColor.
			case COLOR:
				returnValues[0] = font.getColor().r;
				returnValues[1] = font.getColor().g;
				returnValues[2] = font.getColor().b;
				returnValues[3] = font.getColor().a;
				return 4;

			// Single-axis tweens read the other axis back from the cache in setValues, so only one
			// coordinate moves.
			case POS_X:
				returnValues[0] = font.getX();
				return 1;
				
			case POS_Y:
				returnValues[0] = font.getY();
				return 1;
				
			default:
				return -1;
		}
	}

	@Override
	public void setValues(BitmapFontCache font, int tweenType, float[] newValues) {
		switch (tweenType) {
        	case POS_XY:
        		font.setPosition(newValues[0], newValues[1]);
            	break;
            	
        	case COLOR:
        		font.setColor(newValues[0], newValues[1], newValues[2], newValues[3]);
            	break;
            	
        	case POS_X:
        		font.setPosition(newValues[0], font.getY());
        		break;
        	
        	case POS_Y:
        		font.setPosition(font.getX(), newValues[0]);
        		break;
        		
        	default:
        		break;
    	}
	}
}
