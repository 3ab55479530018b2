/*
 * Monitors internet access once a minute and reacts to outages. Each check pings the configured
 * server and falls back to a public URL; the device counts as offline only when both fail. The
 * first failure records when the outage began, and later failures, when correction is enabled,
 * toggle Wi-Fi and eventually reboot. A flip between online and offline posts an alert, if
 * settings allow it, and a ConnectionChangedEvent on the bus. The reboot count is kept in
 * settings, so wait times grow across reboots and reset once the connection is OK again.
 */
package com.torsara.player.util.network;

import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.alerts.AlertPublisher;
import com.torsara.player.hosting.alerts.model.PriorityType;
import com.torsara.player.hosting.launcher.ConnectionChangedEvent;
import com.torsara.player.util.DataTypeUtils;
import com.torsara.player.util.ISystemUtility;
import com.torsara.player.util.IWifiManager;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.util.Clock;
import com.squareup.otto.Bus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class NetworkChecker implements INetworkChecker {
    private static final String ALERT_INTERNET_OK_ICON = "alert/check.png";
    private static final String ALERT_INTERNET_OK_MSG = "ConnectionRestored";
    private static final String ALERT_NO_INTERNET_ICON = "alert/no_internet.png";
    private static final String ALERT_NO_INTERNET_MSG = "NoInternet";
    /**
     * Seconds before the offline alert is re-posted in its icon-only form.
     */
    private static final long COLLAPSE_DELAY = 5;
    private static final String GoogleUrl = "https://google.com";
    /**
     * Settings key; persisting the count lets the instance created after a reboot choose the
     * longer RebootWaitTime.
     */
    private static final String RebootCount = "reboot.Count";
    private static final String ShowWifiIconKey = "ShowWifiIcon";
    private static final Duration CheckInterval = Duration.standardMinutes(1);
    private static final Duration WifiToggleWaitTime = Duration.standardMinutes(5);
    private static final Duration FirstRebootWaitTime = Duration.standardMinutes(15);
    private static final Duration SslErrorRebootWaitTime = Duration.standardHours(1);
    private static final Duration RebootWaitTime = Duration.standardHours(3);

    private final String _serverPingUrl;
    private final IPing _ping;
    private final IWifiManager _wifiManager;
    private final ISystemUtility _systemUtility;
    private final AlertPublisher _alertPublisher;
    private final Settings _settings;
    private final Bus _bus;
    private final ILog _log;
    /**
     * Read once in the constructor, so reboot and the reset in doPing change settings but never
     * this value for the running instance.
     */
    private final int _rebootCount;
    private final ScheduledExecutorService _executor;

    /**
     * Id of the posted offline alert; it is non-null only between an offline alert and the next
     * online transition.
     */
    private String _alertId;
    /**
     * Time of the first failed check in the current outage; null while online.
     */
    private DateTime _offlineTime;
    /**
     * Volatile so reads from other threads see the latest state that doPing stored.
     */
    private volatile ConnectionState _state;
    private boolean _tryToCorrect;
    /**
     * Set once and never cleared here, so Wi-Fi is toggled at most once per instance.
     */
    private boolean _wifiToggled;

    public NetworkChecker(String serverPingUrl, IPing ping, IWifiManager wifiManager, ISystemUtility systemUtility,
                          AlertPublisher alertPublisher, Settings settings, Bus bus, ILog log) {
        _serverPingUrl = serverPingUrl;
        _ping = ping;
        _wifiManager = wifiManager;
        _systemUtility = systemUtility;
        _alertPublisher = alertPublisher;
        _settings = settings;
        _bus = bus;
        _log = log.getSubLog(this);
        _rebootCount = _settings.getInt(RebootCount, 0);

        _executor = Executors.newSingleThreadScheduledExecutor();
        _state = new ConnectionState(ConnectionStatus.UNKNOWN);
    }

    @Override
    public void setTryToCorrect(boolean tryToCorrect) {
        _tryToCorrect = tryToCorrect;
    }

    @Override
    public void start() {
        // The first check runs at once; each later one starts a minute after the previous check
        // finishes, so slow pings stretch the interval.
        _executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                doPing();
            }
        }, 0, CheckInterval.getStandardSeconds(), TimeUnit.SECONDS);
    }

    public void doPing() {
        ConnectionState state = pingServer();

        if (state.getStatus() != ConnectionStatus.OK) {
            _log.warn("Could not ping our servers. %s", state.toString());

            state = pingGoogle();

            if (state.getStatus() != ConnectionStatus.OK) {
                _log.warn("Could not ping Google. %s", state.toString());
                // We are having problems accessing the internet
                if (_offlineTime == null) {
                    _offlineTime = Clock.now();
                } else if (_tryToCorrect) {
                    tryToCorrect(state);
                }
            }
        }

        if (state.getStatus() != _state.getStatus()) {
            // Only an online/offline flip, or leaving the initial UNKNOWN, counts as a change;
            // e.g. NO_INTERNET to BAD_SSL updates _state but posts nothing.
            boolean changed = _state.getStatus() == ConnectionStatus.UNKNOWN || state.isOnline() != _state.isOnline();

            _state = state;
            if (_state.getStatus() == ConnectionStatus.OK) {
                // Clearing this makes the next outage's timers start from zero; the persisted
                // reboot count is reset too.
                _offlineTime = null;

                if (_rebootCount != 0) {
                    _settings.setInt(RebootCount, 0);
                }
            }

            if (changed) {
            	// ShowWifiIcon defaults to true; the bus event is posted regardless of it.
            	if (_settings.getBoolean(ShowWifiIconKey, true)) {
            		postAlert(_state.isOnline());
            	}
                _bus.post(new ConnectionChangedEvent(_state.isOnline()));
            }
        }
    }

    private ConnectionState pingServer() {
        return _ping.ping(_serverPingUrl);
    }

    private ConnectionState pingGoogle() {
        return _ping.ping(GoogleUrl);
    }

    private void postAlert(boolean isOnline) {
        if (isOnline) {
            // only if there was a problem
            if (_alertId != null) {
                _log.info("Alert has been changed from offline to online.");
                _alertPublisher.postUpdate(_alertId, ALERT_INTERNET_OK_ICON, ALERT_INTERNET_OK_MSG, PriorityType.Critical, true);
                _alertPublisher.postDelete(_alertId);
                _alertId = null;
            }
        } else {
            _log.info("Alert has been changed from online to offline.");
            _alertId = _alertPublisher.post(ALERT_NO_INTERNET_ICON, ALERT_NO_INTERNET_MSG, PriorityType.Critical, true);

            // After COLLAPSE_DELAY seconds the alert is re-posted with only its icon; if the
            // connection came back meanwhile, _alertId is null and nothing happens.
            _executor.schedule(new Runnable() {
                @Override public void run() {
                    if (_alertId != null) {
                        _alertPublisher.postUpdate(_alertId, ALERT_NO_INTERNET_ICON, PriorityType.Critical);
                    }
                }
            }, COLLAPSE_DELAY, TimeUnit.SECONDS);
        }
    }

    /**
     * Wait times count from _offlineTime, not from the true start of the outage. Example with no
     * earlier reboot: at 6 minutes Wi-Fi is toggled; NO_INTERNET reboots after 15 minutes, BAD_SSL
     * or BAD_TIME after 1 hour; after any earlier reboot the wait is 3 hours. isLongerThan is
     * strict, so exactly 5 minutes does not toggle.
     */
    private void tryToCorrect(ConnectionState state) {
        Duration offlineFor = new Duration(_offlineTime, Clock.now());
        _log.warn("No connection for %d min(s). Rebooted %d times.", offlineFor.getStandardMinutes(), _rebootCount);

        if (!_wifiToggled && offlineFor.isLongerThan(WifiToggleWaitTime)) {
            _log.info("Corrective measure #1: toggle wifi.");
            toggleWifi();
            _wifiToggled = true;
        }

        // No reboot when the host could not be verified.
        if (state.getStatus() == ConnectionStatus.HOST_NOT_VERIFIED) {
            // The Wi-Fi toggle above still applies to HOST_NOT_VERIFIED; only the reboot is
            // skipped.
            return;
        }

        Duration measureWaitTime;
        if (_rebootCount == 0) {
            measureWaitTime = state.getStatus().isSSLProblem() ? SslErrorRebootWaitTime : FirstRebootWaitTime;
        } else {
            measureWaitTime = RebootWaitTime;
        }

        if (offlineFor.isLongerThan(measureWaitTime)) {
            reboot(state);
        }
    }

    private void toggleWifi() {
        // Re-enabling is attempted only if disabling succeeded.
        if (_wifiManager.disable()) {
            boolean enabled = _wifiManager.enable();
            _log.debug(enabled ? "Wifi re-enabled." : "Could not re-enable wifi.");
        }
    }

    private void reboot(ConnectionState state) {
        // AllowNetworkReboot defaults to true when unset.
        if (_settings.getBoolean("AllowNetworkReboot", true)) {
            _log.info("Corrective measure #2: reboot.");
            // Saved before the reboot so that the next instance starts with the higher count.
            _settings.setInt(RebootCount, _rebootCount + 1);
            _systemUtility.rebootDevice(state.toString());
        } else {
            _log.info("Could not take corrective measure #2 (reboot), because it is not allowed.");
        }
    }

    @Override
    public void stop() {
        // Stops the periodic checks; under the executor's default shutdown policy, an alert update
        // that is already scheduled still runs.
        _executor.shutdown();
    }

    public ConnectionState getState() {
        return _state;
    }

    public boolean tryToCorrectOn() {
        return _tryToCorrect;
    }

    @Override
    public String getStatus() {
        // Example: "NO_INTERNET timeout. Offline since '...'"; the suffix appears only during an
        // outage.
        String status = _state.toString();

        if (_offlineTime != null) {
            status += String.format(". Offline since '%s'.", DataTypeUtils.toString(_offlineTime));
        }

        return status;
    }
}
