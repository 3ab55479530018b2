/*
 * Fetches the device's app schedule from the server on a background thread, applies the language,
 * locale and edu settings it carries, and then either posts the converted schedule on the event
 * bus or asks the player to shut down when a changed setting needs a restart. Every fetch goes
 * through loadInternal. A lock-guarded flag lets only one fetch run at a time and turns
 * overlapping requests into one follow-up fetch. Failed fetches and pending follow-ups are queued
 * again through scheduleDownload on a single-thread scheduler that keeps at most one pending task.
 * Progress is shown through one system alert, which each fetch creates, updates and removes.
 */
package com.torsara.player.hosting;

import com.torsara.common.rest.IRestClient;
import com.torsara.common.rest.RestClientException;
import com.torsara.common.util.EndpointProvider;
import com.torsara.common.util.settings.ScheduleState;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.alerts.AlertPublisher;
import com.torsara.player.hosting.alerts.model.PriorityType;
import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.AppSchedule;
import com.torsara.player.hosting.launcher.AppUtils;
import com.torsara.player.hosting.launcher.IScheduleLoader;
import com.torsara.player.hosting.launcher.ScheduleLoadedEvent;
import com.torsara.player.hosting.launcher.data.AppDefinitionData;
import com.torsara.player.hosting.launcher.data.AppScheduleData;
import com.torsara.player.hosting.launcher.data.EduSetting;
import com.torsara.player.model.event.system.SettingsChangedEvent;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.torsara.sdk.interfaces.IAssetPlayCounter;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.squareup.otto.Bus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Duration;

public class ScheduleLoader implements IScheduleLoader
{
    private static final String CHECKING = "UpdateCheck";
    private static final String RESTARTING = "Restarting";
    private static final String UPDATE_DEVICE = "UpdateDevice";
    private static final String UPDATE_LANGUAGE = "UpdateLanguage";

    /**
     * Durations are turned into whole seconds in scheduleDownload, and a zero random bound there
     * means no jitter is added.
     */
    private static final Duration Immediately = Duration.standardSeconds(0);
    /**
     * Used as the random bound after a daily reboot: 600 seconds, so the first fetch starts 0 to
     * 599 seconds later.
     */
    private static final Duration InitialRandomDelay = Duration.standardMinutes(10);
    /**
     * Used as both the delay and the random bound after a failure, which gives a retry 60 to 119
     * seconds after the failed fetch.
     */
    private static final Duration RetryDelay = Duration.standardSeconds(60);

    private final AppUtils _appUtils;
    private final IAssetPlayCounter _assetPlayCounter;
    private final IRestClient _client;
    private final EndpointProvider _endpointProvider;
    private final Settings _settings;
    private final AlertPublisher _alertPublisher;
    private final Bus _bus;
    private final ILog _log;

    private final ScheduledExecutorService _executor;
    /**
     * Guards _isLoading and _shouldRedownload, which are read and written both from the calling
     * thread and from each fetch thread.
     */
    private final Object _loadLock;

    /**
     * The last task queued on _executor, kept so that a newer schedule call can cancel a download
     * that has not started yet.
     */
    private ScheduledFuture _scheduleDownloadTask;
    /**
     * True from the moment a fetch is claimed until its thread finishes, so no second fetch can
     * start in between.
     */
    private boolean _isLoading;
    /**
     * Set when a load is asked for while another is running. Any number of such requests collapse
     * into one immediate follow-up fetch.
     */
    private boolean _shouldRedownload;
    /**
     * Id of the system alert shown during the current fetch, or null when none is shown.
     * postSystemAlert creates or updates it, and the fetch thread deletes it at the end.
     */
    private String _loadingAlertId;

    @Inject
    public ScheduleLoader(AppUtils appUtils, IAssetPlayCounter assetPlayCounter, IRestClient client, EndpointProvider endpointProvider, Settings settings, AlertPublisher alertPublisher, Bus bus, ILog log)
	{
        _appUtils = appUtils;
        _assetPlayCounter = assetPlayCounter;
		_client = client;
        _endpointProvider = endpointProvider;
        _settings = settings;
        _alertPublisher = alertPublisher;
        _bus = bus;
        _log = log.getSubLog(this);

        _executor = Executors.newSingleThreadScheduledExecutor();
        _loadLock = new Object();
	}

    /**
     * Start loading the schedule.
     *
     * @param afterDailyReboot If true, load at a random interval up to 10 minutes in the future.
     *                         Otherwise, load the schedule immediately.
     */
    @Override
    public void start(boolean afterDailyReboot)
    {
        if (afterDailyReboot)
        {
            // Zero base delay plus rand.nextInt(600), so the fetch runs between 0 and 599 seconds
            // from now.
            scheduleDownload(Immediately, InitialRandomDelay);
        }
        else
        {
            loadInternal(false);
        }
    }

    @Override
    public void load()
    {
        // Explicit requests pass true, so the fetch first shows the update-check alert.
        loadInternal(true);
    }

    /**
     * Claims the loading slot under the lock, then runs the network fetch on a new thread so the
     * caller returns at once. requested only controls whether the CHECKING alert is posted.
     */
    private void loadInternal(final boolean requested)
    {
        synchronized (_loadLock)
        {
            // A fetch is already in flight, so this records that another is wanted and returns.
            // The running thread schedules that fetch when it finishes.
            if (_isLoading)
            {
                _shouldRedownload = true;
                return;
            }

            _isLoading = true;
        }

        _log.info("Loading schedule.");

        // Each fetch runs on its own thread, so the scheduler thread that reaches here through
        // DownloadTask is released immediately.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean isSuccess;
                Map<String, String> params = new HashMap<String, String>();
                // The stored edu token is sent as the "token" parameter of the schedule request.
                params.put("token", _settings.getEduToken());

                try
                {
                    isSuccess = true;

                    if (requested)
                    {
                        postSystemAlert(CHECKING);
                    }

                    AppScheduleData scheduleData = _client.get(_endpointProvider.getScheduleEndpoint(), AppScheduleData.class, params);
                    // A null response is turned into an exception so it takes the generic failure
                    // path below and is retried.
                    if (scheduleData == null)
                    {
                        throw new Exception("Response is not of type 'AppScheduleData'.");
                    }

                    int appCount = scheduleData.getAppInstanceResponses().size();
                    _log.debug("Received schedule with %d apps.", appCount);

                    boolean shouldRestart = false;
                    ScheduleState scheduleState = _settings.getScheduleState();
                    // Read before the state is overwritten below, so it reflects the state this
                    // fetch started with.
                    boolean setupComplete = scheduleState == ScheduleState.AFTER_SETUP;

                    // When the response has no apps, the stored language, locale and edu settings
                    // are left untouched and an empty schedule is posted.
                    if (appCount > 0)
                    {
                        if (changeCoreSettings(scheduleData))
                        {
                            // a changed language or locale requires a restart
                            shouldRestart = true;
                        }

                        if (changeEduSettings(scheduleData.getEduSettings()) && !setupComplete)
                        {
                            // changed edu settings do not cause a restart right after setup
                            shouldRestart = true;
                        }
                    }

                    // Any successful fetch marks the schedule as loaded, including an empty one or
                    // one that leads to a restart.
                    if (scheduleState != ScheduleState.SCHEDULE_LOADED)
                    {
                        _settings.setScheduleState(ScheduleState.SCHEDULE_LOADED);
                    }

                    // A restart takes the place of posting the schedule, and the fetched schedule
                    // is not converted.
                    if (shouldRestart)
                    {
                        postSystemAlert(RESTARTING);
                        _bus.post(new ShutdownEvent("Updated settings"));
                    }
                    else
                    {
                        AppSchedule schedule = convert(scheduleData);
                        _bus.post(new ScheduleLoadedEvent(schedule));
                    }
                }
                catch (RestClientException ex)
				{
                    // Any of these three error codes makes the loader clear the stored edu id,
                    // token and name and request a shutdown.
                    if ("AccessDenied".equals(ex.getErrorCode()) ||
                       "InvalidAccessToken".equals(ex.getErrorCode()) ||
                       "NoAccessToken".equals(ex.getErrorCode()))
                    {
                        // delete the device's token if its being denied access
                        _log.error("Got an access denied from the server. Clearing edu info, to restart in setup mode.");
                        _settings.setEduId(null);
                        _settings.setEduToken(null);
                        _settings.setEduName(null);

                        postSystemAlert(RESTARTING);
                        _bus.post(new ShutdownEvent("Cleared edu info"));
                    }
                    // Logged for every REST failure, including the access-denied case. isSuccess
                    // then becomes false, which queues a retry unless a follow-up fetch is
                    // pending.
                    _log.warn("[Method: startLoad] %s", ex.getMessage());
                    isSuccess = false;
				}
                catch (Exception ex)
                {
                    _log.exception(ex, "startLoad");
                    isSuccess = false;
                }

                // Removes the alert shown by this fetch, whether it succeeded or failed, so the
                // next fetch starts a fresh alert.
                if (_loadingAlertId != null)
                {
                    _alertPublisher.postDelete(_loadingAlertId);
                    _loadingAlertId = null;
                }

                // clear the loading bool, and check if we should redownload
                synchronized (_loadLock) {
                    _isLoading = false;

                    // A pending follow-up takes priority over a retry and runs immediately, even
                    // if this fetch failed.
                    if (_shouldRedownload)
                    {
                        _shouldRedownload = false;
                        scheduleDownload(Immediately, Immediately);
                    }
                    else if (!isSuccess)
                    {
                        // Only failures are retried. A successful fetch with no pending request
                        // queues nothing further.
                        scheduleDownload(RetryDelay, RetryDelay);
                    }
                }
			}
        });
        thread.start();
	}

	private AppSchedule convert(AppScheduleData scheduleData)
	{
        // The loop below adds one AppDefinition per response entry, in the order received.
        if (!scheduleData.getAppInstanceResponses().isEmpty())
        {
            // If the ProfanityLevel is not being set on an individual feed,
            // set it to match the ProfanityFilterLevel set on the venue
            setProfanityLevelOnFeeds(scheduleData);
        }

		AppSchedule schedule = new AppSchedule();
        schedule.setZoningData(scheduleData.getZoning());

        for (AppDefinitionData appDefData : scheduleData.getAppInstanceResponses())
        {
            AppDefinition appDef = _appUtils.create(appDefData, _assetPlayCounter);
            schedule.getApps().add(appDef);
        }

		return schedule;
	}

	private void setProfanityLevelOnFeeds(AppScheduleData scheduleData)
	{
        // The venue level is passed on as the name() of its enum constant, so feeds receive the
        // same string form that the venue's constant has.
        String venueProfanityLevel = scheduleData.getProfanityFilterLevel().name();
		for (AppDefinitionData app : scheduleData.getAppInstanceResponses())
		{
			for (SocialFeedDefinition feed : app.getFeeds())
			{
				// Only feeds without their own level are changed. The feed objects are modified in
				// place before AppUtils.create reads them.
				if (feed.getProfanityLevel() == null)
				{
					_log.info("Setting venue profanity level '%s' on feed '%s'.", venueProfanityLevel, feed.getId());
					feed.setProfanityLevel(venueProfanityLevel);
				}
			}
		}
	}

    private boolean changeCoreSettings(AppScheduleData scheduleData)
    {
        boolean settingsChanged = false;
        String language = scheduleData.getLanguage();

        // StringUtils.equals treats two nulls as equal and a null against a value as different, so
        // a language that goes from set to null also counts as a change.
        if (!StringUtils.equals(_settings.getLanguage(), language))
        {
            _log.info("Language changed from '%s' to '%s'.", _settings.getLanguage(), language);
            _settings.setLanguage(language);
            postSystemAlert(UPDATE_LANGUAGE);
            _bus.post(new SettingsChangedEvent());
            settingsChanged = true;
        }

        String locale = scheduleData.getLocale();

        // Unlike a language change, a locale change posts no SettingsChangedEvent and no alert,
        // but it still makes the caller restart.
        if (!StringUtils.equals(_settings.getLocale(), locale))
        {
            _log.info("Locale changed from '%s' to '%s'.", _settings.getLocale(), locale);
            _settings.setLocale(locale);
            settingsChanged = true;
        }

        return settingsChanged;
    }

    private void postSystemAlert(String message)
    {
        // The first alert of a fetch is created and its id kept. Later messages in the same fetch
        // rewrite that alert as critical, so CHECKING followed by RESTARTING shows one alert that
        // ends with RESTARTING.
        if (_loadingAlertId == null)
        {
            _loadingAlertId = _alertPublisher.postSystemAlert(message);
        }
        else
        {
            _alertPublisher.postUpdate(_loadingAlertId, "", message, PriorityType.Critical, true);
        }
    }

    private boolean changeEduSettings(List<EduSetting> settings)
    {
        boolean settingsChanged = false;

        for (EduSetting setting : settings)
        {
            String name = setting.getName();
            String value = setting.getValue();

            // The name is matched ignoring case, so "messagingsystem" is skipped too.
            if ("MessagingSystem".equalsIgnoreCase(name))
            {
                // MessagingSystem is skipped
                continue;
            }

            String oldValue = _settings.getString(name, null);

            // A value that appears, disappears or differs counts as a change. For example, null to
            // "x", "x" to null and "x" to "y" are changes, while null to null and "x" to "x" are
            // not.
            if (oldValue == null && value != null || oldValue != null && !oldValue.equals(value))
            {
                _log.info("Updating edu setting '%s'.", name);
                _settings.setString(name, value);
                settingsChanged = true;
            }
        }

        // One event and one alert are posted for the whole batch, however many settings changed.
        if (settingsChanged)
        {
            _bus.post(new SettingsChangedEvent());
            postSystemAlert(UPDATE_DEVICE);
        }

        return settingsChanged;
    }

    private void scheduleDownload(Duration delay, Duration maxRandomDelay)
    {
        long seconds = delay.getStandardSeconds();
        long maxRandomSeconds = maxRandomDelay.getStandardSeconds();

        // The guard is needed because Random.nextInt throws for a bound of zero. With a bound of n
        // seconds, the added jitter is 0 to n-1 seconds.
        if (maxRandomSeconds > 0)
        {
            Random rand = new Random();
            seconds += rand.nextInt((int)maxRandomSeconds);
        }

        _log.debug("Scheduling new download in %ds.", seconds);

        // cancel(false) drops a pending download without interrupting one that is already running,
        // so this method leaves at most one queued download.
        if (_scheduleDownloadTask != null)
        {
            _scheduleDownloadTask.cancel(false);
        }

        // The single-thread executor runs due tasks one after another, and each task only starts a
        // fetch thread.
        _scheduleDownloadTask = _executor.schedule(new DownloadTask(), seconds, TimeUnit.SECONDS);

    }

    private class DownloadTask implements Runnable {
        @Override
        public void run() {
            loadInternal(false);
        }
    }
}
