/*
 * Progress callbacks for wifi setup, one per stage from hotspot start to network join or failure.
 */
package com.torsara.player.setup;

public interface IWifiSetupListener {
    void onWifiSetup();
    void onAPEnabled(String ssid);
    void onAPFailed();
    void onPhoneDetected();
    void onPhoneFailure();
    void onConnecting();
    void onConnected();
    void onNoConnection(String connectionFailureReason);
}
