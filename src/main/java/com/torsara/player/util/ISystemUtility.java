/*
 * Device identity, free memory and reboot operations.
 */
package com.torsara.player.util;

public interface ISystemUtility {
	String getDeviceUid();
	long getAvailableMemoryKb();
	void rebootDevice(final String rebootReason);
}
