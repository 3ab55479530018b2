/*
 * Contract for tracking touch mode and the registered touch app.
 */
package com.torsara.player.touch;

public interface ITouchManager {

	void onTouch();
	void releaseTouch();
	void setTouchAppId(String appId);
	String getTouchAppId();
	boolean isTouchApp(String appId);
	void setIsTouchMode(boolean isTouchMode);
	boolean isTouchMode();
}
