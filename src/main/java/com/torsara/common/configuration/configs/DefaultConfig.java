/*
 * Builds the default settings list: a package name, a maintenance timer and a shell port, each
 * stored as a string.
 */
package com.torsara.common.configuration.configs;

import com.torsara.sdk.model.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Hardcoded default config
 *
 */
public final class DefaultConfig {

    /**
     * Returns a new mutable list on each call, so callers can change it without affecting later
     * calls.
     */
    public static List<KeyValuePair> getConfig() {
        List<KeyValuePair> config = new ArrayList<>();
        config.add(new KeyValuePair("package_name", "com.torsara.player"));
        config.add(new KeyValuePair("MaintenanceTimer", "60"));
        config.add(new KeyValuePair("shell_port", "8001"));
        return config;
    }
}
