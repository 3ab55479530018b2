/*
 * Keeps an in-memory map of string settings, first seeded with constructor-supplied values and
 * then overlaid with every entry the persistence provider returns. Typed accessors read only that
 * map, using per-key defaults when a key is absent and parsing stored strings into ints, longs,
 * booleans or enums. Every write goes through setString, which updates the map and then the
 * provider; delete removes from both in the same order. Nothing is re-read from the provider after
 * construction.
 */
package com.torsara.common.util.settings;

import com.torsara.common.configuration.Environment;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.TransitionType;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class Settings {

    private static final String SCHEDULESTATE_KEY = "SetupState";
    private static final String LANGUAGE_KEY = "com.torsara.player.language";
    private static final String LANGUAGE_CHANGED_KEY = "LanguageHasChanged";
    private static final String REBOOT_REASON = "reboot.Reason";
    private static final String APP_TRANSITION_TYPE = "AppTransitionType";
    private static final String SOCIAL_ALERTS = "SocialAlerts";
    private static final String APP_ALERTS = "AppAlerts";
    private static final String HEARTBEAT_INTERVAL = "HeartbeatInterval";
    private static final String NETWORK_INTERVAL = "NetworkInterval";
    private static final String BROADCAST_APP_SWITCH_INFO = "BroadcastAppSwitchInfo";
    private static final String BROADCAST_APP_SWITCH_PACKAGE = "BroadcastPackageName";

    private final ISettingsProvider _settingsProvider;
    private final ILog _log;
    /**
     * Getters read only this map and never the provider, so after construction it is the live view
     * of all settings.
     */
    private final Map<String, String> _settings;

    @Inject
    public Settings(Environment defaultEnv, String device, String platform, String os, ISettingsProvider settingsProvider, ILog log) {
        _settingsProvider = settingsProvider;
        _log = log.getSubLog(this);

        // The map must exist before loadSettings runs, because that call fills it.
        _settings = new HashMap<String, String>();

        loadSettings(defaultEnv, device, platform, os);
    }

    /**
     * Built-in entries go in first and provider entries second, so a stored value under the same
     * key replaces them; for example a stored environment overrides defaultEnv. The seeded values
     * are held only in memory and are not written to the provider.
     */
    private void loadSettings(Environment defaultEnv, String device, String platform, String os) {
        _settings.put("environment", defaultEnv.getText());
        _settings.put("timezone", "America/Los_Angeles");
        _settings.put("device", device);
        _settings.put("platform", platform);
        _settings.put("operatingsystem", os);

        for (SettingData setting : _settingsProvider.get()) {
            _settings.put(setting.key, setting.value);
            _log.info("%s: %s", setting.key, setting.value);
        }
    }

    /**
     * Plain-map getters like this one return null when the key was never stored, unlike the
     * getString-based getters, which supply a default.
     */
    public String getDeviceUid() {
        return _settings.get("deviceuid");
    }

    public void setDeviceUid(String deviceUid) {
        setString("deviceuid", deviceUid);
    }

    public String getEduId() {
        return _settings.get("eduid");
    }

    public void setEduId(String eduId) {
        setString("eduid", eduId);
    }

    public String getEduToken() {
        return _settings.get("edutoken");
    }

    public void setEduToken(String eduToken) {
        setString("edutoken", eduToken);
    }

    public String getEduName() {
        return _settings.get("eduname");
    }

    public void setEduName(String eduName) {
        setString("eduname", eduName);
    }

    public String getTvCommandSet() {
        return _settings.get("tvcommandset");
    }

    public void setTvCommandSet(String tvCommandSet) {
        setString("tvcommandset", tvCommandSet);
    }

    /**
     * The raw string goes to Environment.fromString; it is seeded at construction, so it is null
     * only after delete has removed it.
     */
    public Environment getEnvironment() {
        return Environment.fromString(_settings.get("environment"));
    }

    public void setEnvironment(Environment env) {
        setString("environment", env.getText());
    }

    public String getTimeZone() {
        return _settings.get("timezone");
    }

    public void setTimeZone(String timeZone) {
        setString("timezone", timeZone);
    }

    public String getOrientation() {
        return getString("orientation", "landscape");
    }

    public void setOrientation(String orientation) {
        // The value is stored in lowercase; a null argument throws NullPointerException before
        // anything is written.
        setString("orientation", orientation.toLowerCase());
    }

    public boolean getMultiTv() {
        return getBoolean("multitv", false);
    }

    public void setMultiTv(boolean multiTv) {
        setBoolean("multitv", multiTv);
    }

    public String getInput() {
        return _settings.get("input");
    }

    public void setInput(String input) {
        setString("input", input.toLowerCase());
    }

    public String getVolume() {
        return _settings.get("volume");
    }

    public void setVolume(String volume) {
        setString("volume", volume.toLowerCase());
    }

    public String getPlatform() {
        return _settings.get("platform");
    }

    public String getDevice() { return _settings.get("device"); }

    public String getOperatingSystem() {
        return _settings.get("operatingsystem");
    }

    /**
     * The changed flag is raised together with the new value. Because it is persisted, it stays
     * true across restarts until clearLanguageHasChanged resets it.
     */
    public void setLanguage(String language) {
        setString(LANGUAGE_KEY, language);
        setBoolean(LANGUAGE_CHANGED_KEY, true);
    }

    public boolean hasLanguageChanged() {
        return getBoolean(LANGUAGE_CHANGED_KEY, false);
    }

    public void clearLanguageHasChanged() {
        setBoolean(LANGUAGE_CHANGED_KEY, false);
    }

    public String getLanguage() {
        return getString(LANGUAGE_KEY, "English");
    }

    public void setLocale(String locale) {
        setString("locale", locale);
    }

    public String getLocale() {
        return getString("locale", "en-us");
    }

    public void setScheduleState(ScheduleState scheduleState) {
        setString(SCHEDULESTATE_KEY, scheduleState.toString());
    }

    /**
     * Enum.valueOf needs the stored text to match a constant name exactly. An unknown or mis-cased
     * stored value throws IllegalArgumentException; UNKNOWN is used only when the key is absent.
     */
    public ScheduleState getScheduleState() {
        return ScheduleState.valueOf(getString(SCHEDULESTATE_KEY, ScheduleState.UNKNOWN.name()));
    }

    public void setRebootReason(String rebootReason) {

        setString(REBOOT_REASON, rebootReason);
    }

    public String getRebootReason() {
        return getString(REBOOT_REASON, "Unknown");
    }

    /**
     * No setter exists here, so the value comes from the provider or from a direct setString call;
     * parsing follows the same valueOf rule as getScheduleState.
     */
    public TransitionType getAppTransitionType() {
        return TransitionType.valueOf(getString(APP_TRANSITION_TYPE, TransitionType.SlideLeft.name()));
    }

    public boolean getAllowSocialAlerts() {
        return getBoolean(SOCIAL_ALERTS, true);
    }

    public boolean getAllowAppAlerts() {
        return getBoolean(APP_ALERTS, true);
    }

    public int getHeartbeatInterval() {
        return getInt(HEARTBEAT_INTERVAL, 60);
    }

    public void setDisplayWidth(int width) {
        setInt("display_width", width);
    }

    /**
     * Returns 0 when no width has been stored.
     */
    public int getDisplayWidth() {
        return getInt("display_width", 0);
    }

    public void setDisplayHeight(int height) {
        setInt("display_height",height);
    }

    public int getDisplayHeight() {
        return getInt("display_height", 0);
    }

    public int getNetworkInterval() {
        return getInt(NETWORK_INTERVAL, 0);
    }

    public boolean shouldSendInfo() {
        return getBoolean(BROADCAST_APP_SWITCH_INFO, false);
    }

    public String getInfoPackageName() {
        // The empty-string default means callers always get a non-null value, even when the key is
        // unset.
        return getString(BROADCAST_APP_SWITCH_PACKAGE, "");
    }

    public boolean getSkipOldMessages() {
        return getBoolean("skip_old_messages", true);
    }

    public void setSkipOldMessages(boolean value) {
        setBoolean("skip_old_messages", value);
    }


    /**
     * Only an absent key yields the default. A present but non-numeric value such as "abc" makes
     * Integer.parseInt throw NumberFormatException. Example: stored "42" gives 42.
     */
    public int getInt(String name, int defaultValue) {
        String value = _settings.get(name);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public long getLong(String name, long defaultValue) {
        String value = _settings.get(name);
        return value != null ? Long.parseLong(value) : defaultValue;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case. Any other present
     * text, such as "yes" or "1", gives false rather than defaultValue.
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        String value = _settings.get(name);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public String getString(String name, String defaultValue) {
        String value = _settings.get(name);
        if (value == null) value = defaultValue;
        return value;
    }

    public void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    public void setLong(String key, long value) {
        setString(key, Long.toString(value));
    }

    public void setBoolean(String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    /**
     * This is the single write path for every typed setter. The map is updated before the
     * provider, so if the provider call throws, this instance still returns the new value while
     * storage keeps the old one.
     */
    public void setString(String key, String value) {
        _settings.put(key, value);
        _settingsProvider.set(key, value);
    }

    /**
     * After removal, getters return their defaults. Keys seeded in loadSettings come back from the
     * constructor arguments on the next construction, since the provider no longer holds them.
     */
    public void delete(String key) {
        _settings.remove(key);
        _settingsProvider.delete(key);
    }

}
