/*
 * Declares a video renderer's lifecycle: setup, per-frame drawing, resizing and release.
 */
package com.torsara.player.hosting.video;

public interface IVideoRenderer {
	void initialize();
	
	void renderVideo();
	
	void resize(int width, int height);
	
	void dispose();
}
