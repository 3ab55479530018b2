/*
 * For each of the three environments, checks that a Configuration built with version "42" returns
 * every key of that environment's config list unchanged and still answers the shared keys.
 */
package com.torsara.common.configuration;

import com.torsara.common.configuration.configs.DevelopmentConfig;
import com.torsara.common.configuration.configs.ProductionConfig;
import com.torsara.common.configuration.configs.StagingConfig;
import com.torsara.sdk.model.KeyValuePair;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class ConfigurationTest {

    @Test
    public void eachEnvironmentOverlaysItsConfigOnTheDefaultsWithTheVersion() {
        check(Environment.Production, ProductionConfig.getConfig());
        check(Environment.Staging, StagingConfig.getConfig());
        check(Environment.Development, DevelopmentConfig.getConfig());
    }

    private static void check(Environment environment, List<KeyValuePair> expected) {
        Configuration config = new Configuration("42", environment);

        for (KeyValuePair pair : expected) {
            assertEquals(environment + " " + pair.getKey(), pair.getValue(), config.getString((String) pair.getKey()));
        }
        // The same values are expected for all three environments. The version string "42" given
        // to the constructor reads back as the int 42.
        assertEquals(8001, config.getInt("shell_port"));
        assertEquals(60L, config.getLong("MaintenanceTimer"));
        assertEquals(42, config.getInt("version"));
    }
}
