package com.torsara.common.util;

import com.torsara.common.configuration.Configuration;
import com.torsara.common.util.settings.Settings;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the backend URLs from the configuration's base endpoints. A stored setting with the same
 * name as a base (base_endpoint, social_endpoint, devices_endpoint, old_devices_endpoint)
 * overrides it; it is read on every call.
 */
@Singleton
public class EndpointProvider {

    private static final String BASE_ENDPOINT = "base_endpoint";
    private static final String SOCIAL_ENDPOINT = "social_endpoint";
    private static final String DEVICES_ENDPOINT = "devices_endpoint";
    private static final String OLD_DEVICES_ENDPOINT = "old_devices_endpoint";

    private final Configuration _config;
    private final Settings _settings;

    @Inject
    public EndpointProvider(Configuration config, Settings settings) {
        _config = config;
        _settings = settings;
    }

    public String getPingEndpoint() {
        return getUrl(BASE_ENDPOINT, "ping");
    }

    public String getScheduleEndpoint() {
        return getUrl(BASE_ENDPOINT, "schedule");
    }

    public String getThemeEndpoint() {
        return getUrl(BASE_ENDPOINT, "theme");
    }

    public String getAlertsEndpoint() {
        return getUrl(BASE_ENDPOINT, "alerts");
    }

    public String getAppInfosEndpoint() {
        return getUrl(BASE_ENDPOINT, "appinfos");
    }

    public String getSocialFeedEndpoint() {
        return getUrl(SOCIAL_ENDPOINT, "feeds");
    }

    public String getSocialSyncEndpoint() {
        return getUrl(SOCIAL_ENDPOINT, "sync");
    }

    public String getConnectEndpoint() {
        return getUrl(DEVICES_ENDPOINT, "connect");
    }

    public String getEduSetupEndpoint() {
        return getUrl(OLD_DEVICES_ENDPOINT, "setup");
    }

    /**
     * The bases end with a slash, so the relative path is appended as it is.
     */
    private String getUrl(String baseKey, String path) {
        return _settings.getString(baseKey, _config.getString(baseKey)) + path;
    }
}
