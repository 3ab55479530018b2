/*
 * Reads addresses from the JVM's list of network interfaces. The MAC lookups pick an interface by
 * name and format its hardware address as colon-separated hex. The IP lookup returns the first
 * non-loopback IPv4 address it finds. Each lookup returns null when nothing matches or when the
 * enumeration throws, and logs a warning in the latter case.
 */
package com.torsara.player.util.network;

import com.torsara.sdk.interfaces.ILog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.conn.util.InetAddressUtils;

@Singleton
public class NetworkProvider implements INetworkProvider {
    private final ILog _log;

    @Inject
    public NetworkProvider(ILog log) {
        _log = log.getSubLog(this);
    }

    @Override
    public String getWifiMacAddress() {
        return getMacAddress("wlan0");
    }

    @Override
    public String getEthernetMacAddress() {
        return getMacAddress("eth0");
    }

    public void logNetworkInterfaces() {
        try {
            // Interfaces without a hardware address, such as loopback, are logged with a null MAC.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                _log.info("Interface name: %s, Mac address: %s", intf.getName(), toMacAddress(intf.getHardwareAddress()));
            }
        } catch (Exception e) {
            _log.warn("Exception when trying to log network interfaces: %s", e.getMessage());
        }
    }

    private String getMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // The match ignores case and the first match wins; a matching interface with no
                // hardware address yields null.
                if (intf.getName().equalsIgnoreCase(interfaceName)) {
                    return toMacAddress(intf.getHardwareAddress());
                }
            }
        } catch (Exception e) {
           _log.warn("Could not get %s mac address: %s", interfaceName, e.getMessage());
        }

        return null;
    }

    /**
     * Each byte becomes two uppercase hex digits, joined by colons: {0x0A, 0x1B, 0xFF} gives
     * "0A:1B:FF"; %02X prints a negative byte such as -1 as FF.
     */
    private static String toMacAddress(byte[] mac) {
        String result;
        if (mac == null) {
            result = null;
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                if (i > 0) {
                    builder.append(':');
                }
                builder.append(String.format("%02X", mac[i]));
            }
            result = builder.toString();
        }
        return result;
    }

    @Override
    public String getIpAddress() {
        try {
            // The order follows the JVM's interface enumeration, so with several adapters the
            // result depends on that order.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Upper-casing only affects hex letters in IPv6 text, which the IPv4 check
                        // then rejects anyway.
                        String s = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(s);
                        if (isIPv4) {
                            return s;
                        }
                    }
                }
            }
        } catch (Exception e) {
            _log.warn("Could not get ip address: %s", e.getMessage());
        }
        return null;
    }
}
