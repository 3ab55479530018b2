package com.torsara.sdk.interfaces;

import com.torsara.sdk.hosting.AppState;

/**
 * This interface connects the app with the host regarding the app's state.
 */
public interface IAppStatusListener {
    /**
     * Returns whether the app may currently be interrupted.
     */
    boolean canInterrupt();

    /**
     * Sets whether the app may currently be interrupted.
     */
    void setCanInterrupt(boolean canInterrupt);

    /**
     * Returns whether the app is currently playing.
     */
    boolean isPlaying();

    /**
     * Requests that the app be hidden/shown.
     */
    boolean requestHide();
    /**
     * Both overloads return whether the host accepted the request; one targets a specific channel.
     */
    boolean requestShow();
    /**
     * The channel id names which channel the app asks to be shown on.
     */
    boolean requestShow(String channelId);

    /**
     * Sets the state of the app according to the app, so that it may be consumed by the host.
     */
    void onStateChanged(AppState state);

    /**
     * Returns the state of the app.
     */
    AppState getAppState();

    /**
     * Returns whether the app is ready to switch between the given channels.
     */
    boolean isReadyToSwitch(String fromChannelId, String toChannelId);
}
