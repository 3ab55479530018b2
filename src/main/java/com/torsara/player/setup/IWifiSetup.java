/*
 * Starts and tracks wifi setup, gives the device address, and keeps a persisted wifi-reset flag.
 */
package com.torsara.player.setup;

public interface IWifiSetup {

    String RESET_WIFI = "wifi.Reset";

    boolean isConnected();

    boolean isRunning();

    boolean isFinished();

    void start(IWifiSetupListener listener);

    String getIP();

    void resetWifi(boolean value);

    boolean isWifiResetRequired();
}
