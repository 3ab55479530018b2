/*
 * Computes a shared UI scale from the window height against a 1920 by 1080 virtual screen; SCALE
 * keeps the last result until update runs again.
 */
package com.torsara.player.hosting.view.util;

import com.badlogic.gdx.Gdx;

public class ScreenTool {

	public static final float VIRTUAL_LONG = 1920;
	
	public static final float VIRTUAL_SHORT = 1080;
	
	public static float SCALE;
	
    public static void update() {
    	int width = Gdx.graphics.getWidth();
    	int height = Gdx.graphics.getHeight();
    	
    	// landscape
    	if (width > height) {
    		SCALE = height / VIRTUAL_SHORT;
    	}
    	// portrait
    	else {
    		SCALE = height / VIRTUAL_LONG;
    	}
    	
    	// Capped at 1, so a 720-high landscape window gives about 0.667, but a 2160-high one gives
    	// 1.
    	SCALE = SCALE > 1 ? 1 : SCALE;
    }


}
