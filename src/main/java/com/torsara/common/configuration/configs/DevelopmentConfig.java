/*
 * Supplies the development values for four endpoint keys: base, social, devices and old devices.
 * The staging and production lists use the same four keys.
 */
package com.torsara.common.configuration.configs;

import com.torsara.sdk.model.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Hardcoded development config
 *
 */
public final class DevelopmentConfig {

    /**
     * Returns a fresh list on each call; in this set, both device keys hold the same address.
     */
    public static List<KeyValuePair> getConfig() {
        List<KeyValuePair> config = new ArrayList<>();
        config.add(new KeyValuePair("base_endpoint", "https://dev-adserver.player-dev.example/v1/"));
        config.add(new KeyValuePair("social_endpoint", "https://dev-social.player-dev.example/v1/"));
        config.add(new KeyValuePair("devices_endpoint", "https://dev-devices.player-dev.example/devices/"));
        config.add(new KeyValuePair("old_devices_endpoint", "https://dev-devices.player-dev.example/devices/"));
        return config;
    }
}
