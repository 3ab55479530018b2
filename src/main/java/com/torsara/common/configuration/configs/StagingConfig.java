/*
 * Supplies the staging values for the same four endpoint keys used by the development and
 * production lists, each value a base address ending in a slash.
 */
package com.torsara.common.configuration.configs;

import com.torsara.sdk.model.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Hardcoded staging config
 *
 */
public final class StagingConfig {

    /**
     * Returns a fresh list on each call; as in development, both device keys point at the same
     * address.
     */
    public static List<KeyValuePair> getConfig() {
        List<KeyValuePair> config = new ArrayList<>();
        config.add(new KeyValuePair("base_endpoint", "https://staging-adserver.player.example/v1/"));
        config.add(new KeyValuePair("social_endpoint", "https://staging-social.player.example/v1/"));
        config.add(new KeyValuePair("devices_endpoint", "https://staging-devices.player.example/devices/"));
        config.add(new KeyValuePair("old_devices_endpoint", "https://staging-devices.player.example/devices/"));
        return config;
    }
}
