/*
 * Switches Wi-Fi on or off, reporting success.
 */
package com.torsara.player.util;

public interface IWifiManager {

	boolean enable();
	boolean disable();

}
