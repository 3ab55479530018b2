/*
 * Reports connection status and device addresses for the setup flow, without configuring Wi-Fi
 * itself. start looks up the Wi-Fi and Ethernet MAC addresses, trying the network provider first
 * and then the kernel's sysfs files. It publishes them as text variables on every SplashScreen
 * state, marks itself running and at once calls back onWifiSetup. Connection is tracked in
 * _connected, which is set either by a ConnectivityManager query in isConnected or by a completed
 * supplicant handshake seen by the broadcast receiver. That receiver only listens between
 * registerWifiReceiver and unregisterWifiReceiver.
 */
package com.torsara.player.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.torsara.player.util.network.INetworkProvider;
import com.torsara.sdk.interfaces.ILog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import javax.inject.Inject;

public class SimpleAndroidWifiSetup implements IWifiSetup {
    private final Context _context;
    private final INetworkProvider _networkProvider;
    private final ILog _log;

    /**
     * Latches to true. Once isConnected or a COMPLETED supplicant broadcast sets it, nothing in
     * this class sets it back to false, and isFinished returns it as well.
     */
    private boolean _connected;
    /**
     * Set by start; nothing here resets it.
     */
    private boolean _running;

    /**
     * Only COMPLETED changes state; every other supplicant state is only logged.
     */
    private final BroadcastReceiver _wifiChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                final SupplicantState suppState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

                _log.info("[WifiChangeReceiver] " + suppState.name());

                switch (suppState) {

                    case COMPLETED:
                        authComplete(true);
                        break;
                }
            }
        }
    };

    @Inject
    public SimpleAndroidWifiSetup(Context context, INetworkProvider networkProvider, ILog log) {
        _context = context;
        _networkProvider = networkProvider;
        // Messages go through a sub-log scoped to this instance.
        _log = log.getSubLog(this);
    }

    @Override
    public boolean isConnected() {
        // The system is queried only while not yet connected, so after the first true result the
        // cached value is returned without asking again.
        if (!_connected) {
            final ConnectivityManager manager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

            // A network that is still connecting counts as connected, and having no active network
            // gives false.
            _connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }
        return _connected;
    }

    @Override
    public boolean isRunning() {
        return _running;
    }

    @Override
    public boolean isFinished() {
        return _connected;
    }

    @Override
    public void start(IWifiSetupListener callback) {
       String wifiMacAddress = getWifiMacAddress();

        // A missing address is shown as placeholder text rather than left blank on the splash
        // screen.
        if(wifiMacAddress == null) {
            wifiMacAddress = MAC_NOT_FOUND;
        }

        String ethernetMacAddress = getEthernetMacAddress();

        if(ethernetMacAddress == null) {
            ethernetMacAddress = MAC_NOT_FOUND;
        }

        // setVariable is static and applies the value to every SetupState, so states loaded later
        // also see it.
        SplashScreen.setVariable("WIFI_MAC_ADDRESS", wifiMacAddress);
        SplashScreen.setVariable("ETHERNET_MAC_ADDRESS", ethernetMacAddress);

        _running = true;

        // The listener is called synchronously at the end of start, with no Wi-Fi configuration
        // step in between.
        callback.onWifiSetup();
    }

    private String getWifiMacAddress() {
        String macAddress = _networkProvider.getWifiMacAddress();

        // Falls back to the sysfs address file for wlan0 when the provider has none. The content
        // is upper-cased and trimmed, so "aa:bb:cc:dd:ee:ff\n" becomes "AA:BB:CC:DD:EE:FF".
        if (macAddress == null) {
            String macFile = loadFileAsString("/sys/class/net/wlan0/address");
            if (macFile != null) {
                macAddress = macFile.toUpperCase().trim();
            }
        }

        return macAddress;
    }

    private String getEthernetMacAddress() {
        String macAddress = _networkProvider.getEthernetMacAddress();

        if (macAddress == null) {
            // Same fallback as for Wi-Fi, using the eth0 interface file.
            final String macFile = loadFileAsString("/sys/class/net/eth0/address");

            if (macFile != null) {
                macAddress = macFile.toUpperCase().trim();
            }
        }

        return macAddress;
    }

    /**
     * Reads the whole file in 1024-byte chunks. Returns null after logging a warning when the file
     * cannot be opened or read.
     */
    private String loadFileAsString(String path) {
        final BufferedInputStream file;

        try {
            file = new BufferedInputStream(new FileInputStream(path), 1024);

            try {
                final ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
                final byte[] buf = new byte[1024];
                int len, count = 0;
                boolean utf8 = false;
                while ((len = file.read(buf)) != -1) {
                    // A UTF-8 byte order mark at the start of the first chunk is dropped, and the
                    // rest is decoded as UTF-8. Without it, the platform default charset is used.
                    if (count == 0 && buf[0] == (byte) 0xEF && buf[1] == (byte) 0xBB && buf[2] == (byte) 0xBF) {
                        utf8 = true;
                        baos.write(buf, 3, len - 3);
                    }
                    else {
                        baos.write(buf, 0, len);
                    }
                    count += len;
                }
                return (utf8) ? new String(baos.toByteArray(), "UTF-8") : new String(baos.toByteArray());
            }
            catch (IOException e) {
                _log.warn("Could not load mac address from %s: %s", path, e.getMessage());
            }
            finally {
                try {
                    file.close();
                }
                catch (IOException ignorable) {
                }
            }
        }
        catch (IOException e) {
            // Reached when opening fails, for example when the interface file does not exist on
            // this device.
            _log.warn("Could not load mac address from %s: %s", path, e.getMessage());
        }
        return null;
    }

    @Override
    public String getIP() {
        String ipAddress = _networkProvider.getIpAddress();
        return ipAddress != null ? ipAddress : IP_NOT_FOUND;
    }

    @Override
    public void resetWifi(boolean reset) {
    }

    @Override
    public boolean isWifiResetRequired() {
        return false;
    }

    /**
     * Listen for supplicant state change broadcasts
     */
    public void registerWifiReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        _context.registerReceiver(_wifiChangeReceiver, filter);
    }

    public void unregisterWifiReceiver() {
        _context.unregisterReceiver(_wifiChangeReceiver);
    }

    /**
     * Only the receiver calls this, and it always passes true.
     */
    private void authComplete(boolean auth) {
        _connected = auth;
    }

    private static final String MAC_NOT_FOUND = "(MAC not found)";
    private static final String IP_NOT_FOUND = "(IP not found)";
}
