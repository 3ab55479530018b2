package com.torsara.player.setup;

/**
 * Wi-Fi credentials sent by the setup phone. Valid with a non-empty SSID and a security type; the
 * password may be null and is never printed.
 */
public class WifiSetupInfo {

    private String _environment;
    private String _ssid;
    private String _password;
    private String _type;

    /**
     * Afterwards isValid is false, since the SSID and type are null.
     */
    public void clear() {
        _environment = null;
        _ssid = null;
        _password = null;
        _type = null;
    }

    public boolean isValid() {
        // Only the SSID must be non-empty; an empty type string and a null or empty password still
        // pass.
        return _ssid != null && !_ssid.isEmpty() && _type != null;
    }

    public String getEnvironment() {
        return _environment;
    }

    public void setEnvironment(String environment) {
        _environment = environment;
    }

    public String getSSID() {
        return _ssid;
    }

    public void setSSID(String ssid) {
        _ssid = ssid;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    @Override
    public String toString() {
        // The password shows only as "***" or "none", so the object can go into logs without it.
        return String.format("environment: %s, ssid: %s, type: %s, password: %s", _environment, _ssid, _type,
                _password == null ? "none" : "***");
    }
}
