/*
 * Shows a recurring low-priority branding alert unless the HidePoweredByMessage setting is true.
 * The message and icon are computed once in the constructor from settings, and the message falls
 * back to a localized default. setup() then starts a single-thread scheduler that posts the alert
 * every 21 seconds after a 5-second delay. Each post schedules its own deletion 7 seconds later on
 * the same scheduler. A shutdown event stops the scheduler, so no alerts appear until setup() has
 * run.
 */
package com.torsara.player.hosting.alerts;

import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.alerts.model.PriorityType;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.interfaces.ILog;
import com.squareup.otto.Subscribe;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BrandingPublisher {

    /**
     * Configured messages longer than MAX_MESSAGE_SIZE are cut to this many characters plus "...",
     * so the shortened text is exactly 25 characters.
     */
    private final static int CAPPED_MESSAGE_SIZE = 22;
    private final static int MAX_MESSAGE_SIZE = 25;
    private final static String DEFAULT_ICON_PATH = "alert/torsara.png";
    private final static long INITIAL_DELAY = 5L; // in seconds
    private final static long PUBLISH_FREQ = 21L; // in seconds
    private final static long UNPUBLISH_DELAY = 7L; //in seconds
    private final static String LOCALIZATION_KEY = "PoweredByTorsara";
    private final static String SETTINGS_KEY = "PoweredByMessage";
    private final static String ICON_KEY = "PoweredByIcon";
    private final static String HIDE_KEY = "HidePoweredByMessage";
    
    private final AlertPublisher _alertPublisher;
    private final ILog _log;
    private final Settings _settings;
    private final ILocalizer _localizer;
    private final String _brandMessage;
    private final String _brandIconUrl;
    private ScheduledExecutorService _scheduler;

    @Inject
    public BrandingPublisher(AlertPublisher alertPublisher, ILog log, Settings settings, ILocalizer localizer) {
        _alertPublisher = alertPublisher;
        _log = log.getSubLog(this);
        _settings = settings;
        _localizer = localizer;
        // Both values are final and computed only here, so every post reuses the same message and
        // icon.
        _brandMessage = getBrandingMessage();
        _brandIconUrl = getBrandingIconUrl();
    }

    @Subscribe
    public void onShutdownEvent(ShutdownEvent shutdownEvent) {
        _log.info("Shutting down Branding Publisher.");
        if (_scheduler != null) {
            _scheduler.shutdownNow();
            _scheduler = null;
        }
    }

    public void setup() {
        if (shouldHideBranding()) {
            _log.info("Hiding branding.");
        } else {
            _log.info("Branding Publisher has started.");
            // One thread runs both the repeating posts and the delayed deletes that publish()
            // schedules.
            _scheduler = Executors.newScheduledThreadPool(1);
            _scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    publish();
                }
            }, INITIAL_DELAY, PUBLISH_FREQ, TimeUnit.SECONDS);
        }
    }

    private boolean shouldHideBranding() {
        return _settings.getBoolean(HIDE_KEY, false);
    }

    private String getBrandingMessage() {
        String alertMessage = null;
        // When branding is hidden, the message stays null.
        if (!shouldHideBranding()) {
            // Use the configured message, falling back to the localized default.
            alertMessage = _settings.getString(SETTINGS_KEY, null);

            if (alertMessage == null) {
                alertMessage = _localizer.get(LOCALIZATION_KEY);
            } else if (alertMessage.length() > MAX_MESSAGE_SIZE) {
                // For example, a 30-character message becomes its first 22 characters plus "...",
                // 25 in total, while a 25-character message is kept whole.
                alertMessage = alertMessage.substring(0, CAPPED_MESSAGE_SIZE) + "...";
            }
        }
        return alertMessage;
    }

    private String getBrandingIconUrl() {
        // Use the configured icon, if any.
        String iconUrl = _settings.getString(ICON_KEY, null);

        // Couldn't find an icon, or a message, or it's the default message, use the Torsara logo.
        String message = _settings.getString(SETTINGS_KEY, null);
        // The default icon is used only when no icon is configured and the message setting is
        // absent or equals this default text, ignoring case. A custom message without an icon
        // leaves the icon null.
        if (iconUrl == null && (message == null || "powered by displayos".equalsIgnoreCase(message))) {
            iconUrl = DEFAULT_ICON_PATH;
        }

        return iconUrl;
    }

    private void publish() {
        final String postId = _alertPublisher.post(_brandIconUrl, _brandMessage, PriorityType.Low, false);
        _log.debug("Posted branding alert for id: %s", postId);
        // Deletion of each post is scheduled 7 seconds after it, well before the next post 21
        // seconds on.
        _scheduler.schedule(new Runnable() {
        	@Override
        	public void run() {
                _log.verbose("Posting branding delete for id: %s", postId);
                _alertPublisher.postDelete(postId);
            }
        }, UNPUBLISH_DELAY, TimeUnit.SECONDS);
    }
}
