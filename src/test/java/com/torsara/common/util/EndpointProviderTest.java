/*
 * Checks that EndpointProvider takes its base from a stored setting when one exists and otherwise
 * from the Configuration. Each endpoint's path is appended to that base.
 */
package com.torsara.common.util;

import com.torsara.common.configuration.Configuration;
import com.torsara.common.configuration.Environment;
import com.torsara.common.logging.AndroidLogWriter;
import com.torsara.common.logging.Log;
import com.torsara.common.logging.LogConfig;
import com.torsara.common.util.settings.ISettingsProvider;
import com.torsara.common.util.settings.SettingData;
import com.torsara.common.util.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EndpointProviderTest {

    @Test
    public void aStoredSettingOverridesItsBaseEndpoint() {
        Configuration config = new Configuration("1", Environment.Development);
        final List<SettingData> stored = Collections.singletonList(
                SettingData.create("base_endpoint", "http://127.0.0.1:8080/api/"));
        // The stub hands out the one stored setting only through the list get. Lookups by key
        // return null, and writes are dropped.
        ISettingsProvider provider = new ISettingsProvider() {
            @Override public List<SettingData> get() { return stored; }
            @Override public String get(String key) { return null; }
            @Override public void set(String key, String value) { }
            @Override public void delete(String key) { }
        };
        Log log = new Log("Test", new AndroidLogWriter(new LogConfig()));
        Settings settings = new Settings(Environment.Development, "device", "platform", "os", provider, log);

        EndpointProvider endpoints = new EndpointProvider(config, settings);

        assertEquals("http://127.0.0.1:8080/api/schedule", endpoints.getScheduleEndpoint());
        // No setting overrides social_endpoint, so the configured value with feeds appended is
        // expected.
        assertEquals(config.getString("social_endpoint") + "feeds", endpoints.getSocialFeedEndpoint());
    }
}
