/*
 * Declares three holder operations: start by unique ID, app destroyed, and stop waiting for start.
 */
package com.torsara.player.hosting.web.controller;

public interface IWebPageHolder {

    void onStart(String uniqueId);
    
    void onAppDestroyed();

	void stopWaitingForStart();
    
}
