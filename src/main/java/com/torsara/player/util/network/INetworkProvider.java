/*
 * Looks up this device's Ethernet and Wi-Fi MAC addresses and its IP address.
 */
package com.torsara.player.util.network;

public interface INetworkProvider {
    String getEthernetMacAddress();

    String getIpAddress();

    String getWifiMacAddress();
}
