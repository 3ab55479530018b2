package com.torsara.sdk.interfaces;

/**
 *  A library of key call-through methods intended to be used by child apps, to access relevant parts of the host settings.
 */
public interface ISettingsProvider {
    String getLocale();
    int getAvgSecondsPerRound();
    String getOrientation();
    String getEduId();
    boolean isMuted();
    boolean is4K();
    /**
     * The default value is returned when the key has no setting.
     */
    int getInt(String key, int defaultValue);
    String getString(String key, String defaultValue);
    TransitionType getTransitionType();
    boolean hidePoweredByMessage();
    String getPoweredByMessage();
    boolean hideSocialBranding();
    boolean hideCTA();
    /**
     * Display size comes from the host settings and may differ from the current libGDX window
     * size.
     */
    int getDisplayWidth();
    int getDisplayHeight();
}
