/*
 * Fetches the app infos list from the REST endpoint on one background thread and passes it to the
 * launcher once. start queues the first attempt at once. Each attempt that finds only the
 * placeholder schedule, gets no list or throws queues exactly one new attempt 60 seconds later.
 * The attempts therefore form a chain that ends with the first successful hand-over, and because
 * the executor has a single thread they never overlap.
 */
package com.torsara.player.hosting;

import com.torsara.common.rest.IRestClient;
import com.torsara.common.rest.RestClientException;
import com.torsara.common.util.EndpointProvider;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.launcher.AppLauncher;
import com.torsara.player.hosting.launcher.data.AppInfoData;
import com.torsara.sdk.interfaces.ILog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.Duration;

/**
 * Loads the app infos (package and icon URLs, scheduling) in the background and hands them to the
 * launcher, which patches the loaded schedule with them. The infos wait for a real schedule, and a
 * failed load is retried.
 */
@Singleton
public class AppInfosLoader
{
    /**
     * Used both while waiting for a real schedule and after a failed request; scheduleLoad passes
     * it as whole seconds.
     */
    private static final Duration RetryDelay = Duration.standardSeconds(60);

    private final AppLauncher _launcher;
    private final IRestClient _client;
    private final EndpointProvider _endpointProvider;
    private final Settings _settings;
    private final ILog _log;

    private final ScheduledExecutorService _executor;

    @Inject
    public AppInfosLoader(AppLauncher launcher, IRestClient client, EndpointProvider endpointProvider, Settings settings, ILog log)
    {
        _launcher = launcher;
        _client = client;
        _endpointProvider = endpointProvider;
        _settings = settings;
        _log = log.getSubLog(this);

        _executor = Executors.newSingleThreadScheduledExecutor();
    }

    public void start()
    {
        _executor.execute(new LoadTask());
    }

    private void load()
    {
        // The infos patch the current schedule, so applying them to the placeholder is pointless.
        if (_launcher.getSchedule().isPlaceholder())
        {
            _log.debug("Waiting for the schedule before loading app infos.");
            scheduleLoad();
            return;
        }

        _log.info("Loading app infos.");
        Map<String, String> params = new HashMap<String, String>();
        // Both query values are read from settings on every attempt, so a retry uses whatever
        // token and platform are set at that moment.
        params.put("token", _settings.getEduToken());
        params.put("platform", _settings.getPlatform());

        try
        {
            List<AppInfoData> appInfos = _client.getList(_endpointProvider.getAppInfosEndpoint(), AppInfoData.class, params);
            // A null list is turned into an exception so it takes the generic failure path below
            // and is retried like any other failure.
            if (appInfos == null)
            {
                throw new Exception("Response is not of list type 'AppInfoData'.");
            }

            _log.debug("Received %d app infos.", appInfos.size());
            _launcher.onAppInfosLoaded(appInfos);
        }
        catch (RestClientException e)
        {
            // REST failures are logged as a warning with just their message, while any other
            // exception is logged in full; both lead to a retry.
            _log.warn("[Method: load] %s", e.getMessage());
            scheduleLoad();
        }
        catch (Exception e)
        {
            _log.exception(e, "load");
            scheduleLoad();
        }
    }

    private void scheduleLoad()
    {
        _executor.schedule(new LoadTask(), RetryDelay.getStandardSeconds(), TimeUnit.SECONDS);
    }

    private class LoadTask implements Runnable
    {
        @Override
        public void run()
        {
            load();
        }
    }
}
