/*
 * Supplies the production values for the same four endpoint keys used by the development and
 * staging lists, each value a base address ending in a slash.
 */
package com.torsara.common.configuration.configs;

import com.torsara.sdk.model.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Hardcoded production config
 *
 */
public final class ProductionConfig {

    /**
     * Unlike the development and staging lists, the two device keys here hold different addresses.
     */
    public static List<KeyValuePair> getConfig() {
        List<KeyValuePair> config = new ArrayList<>();
        config.add(new KeyValuePair("base_endpoint", "https://adservernet.player.example/v1/"));
        config.add(new KeyValuePair("social_endpoint", "https://social-server.player.example/v1/"));
        config.add(new KeyValuePair("devices_endpoint", "https://devices.player.example/devices/"));
        config.add(new KeyValuePair("old_devices_endpoint", "https://old-devices.player.example/devices/"));
        return config;
    }
}
