package com.torsara.common.configuration;

import com.torsara.common.configuration.configs.DefaultConfig;
import com.torsara.common.configuration.configs.DevelopmentConfig;
import com.torsara.common.configuration.configs.ProductionConfig;
import com.torsara.common.configuration.configs.StagingConfig;
import com.torsara.sdk.model.KeyValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The default config overlaid with the environment's config, plus "version". Values are strings;
 * getInt and getLong parse them on read and throw when a key is missing or not numeric.
 */
public class Configuration {

    private final Map<String, String> _values = new HashMap<String, String>();

    public Configuration(String version, Environment environment) {
        add(DefaultConfig.getConfig());

        if (environment == Environment.Production) {
            add(ProductionConfig.getConfig());
        } else if (environment == Environment.Staging) {
            add(StagingConfig.getConfig());
        } else {
            add(DevelopmentConfig.getConfig());
        }

        _values.put("version", version);
    }

    private void add(List<KeyValuePair> config) {
        for (KeyValuePair pair : config) {
            _values.put((String) pair.getKey(), (String) pair.getValue());
        }
    }

    public String getString(String key) {
        return _values.get(key);
    }

    public int getInt(String key) {
        return Integer.parseInt(_values.get(key));
    }

    public long getLong(String key) {
        return Long.parseLong(_values.get(key));
    }
}
