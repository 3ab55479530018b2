/*
 * Fixed setup status messages, each constant holding the display text that getText returns.
 */
package com.torsara.player.setup;

public enum SetupInfoState {

    /**
     * BLANK holds an empty string rather than null, so callers always get a String from getText.
     */
    BLANK(""),
    LOADING("Loading..."),
    NO_CONTENT("No content currently available."),
    NEED_HELP("Need help? Visit helpdesk.example"),
    VIDEO_GUIDES("Video guides available at helpdesk.example"),
    CONNECTING("Connecting..."),
    INCOMPATIBLE("Android version must be 4.0 or higher"),
    ERROR("Error. Please contact support."),
    NETWORK_CONNECTION_ERROR("Unable to connect to Wi-Fi. Press space to change Wi-Fi settings or wait while I keep trying."),
    NETWORK_OUTAGE("Unable to connect. Please check your internet connection."),
    NETWORK_OUTAGE_WIFI("Connected to Wi-Fi, but unable to access internet. Check your connection and I'll keep trying...");

    /**
     * Set once by the constructor and final, so a constant's text never changes.
     */
    private final String _text;

    SetupInfoState(String text)
    {
        _text = text;
    }

    public String getText()
    {
        return _text;
    }
}
