/*
 * Turns Wi-Fi on or off through Android's WifiManager and returns the platform's success result
 * unchanged.
 */
package com.torsara.player.util;

import android.net.wifi.WifiManager;

public class AndroidWifiManager implements IWifiManager {
	private final WifiManager _manager;
	
	public AndroidWifiManager(WifiManager manager) {
		_manager = manager;
	}

	@Override
	public boolean enable() {
		return _manager.setWifiEnabled(true);
	}

	@Override
	public boolean disable() {
		return _manager.setWifiEnabled(false);
	}
}
