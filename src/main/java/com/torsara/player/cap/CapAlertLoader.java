/*
 * Fetches the alert list from the REST endpoint on a fresh thread and hands it to CapAlertCache.
 * If the first fetch fails, alerts saved in the database are loaded instead. A load call made
 * while a fetch is running is folded into a single later fetch. A failed fetch is retried after 60
 * seconds through one scheduled download task.
 */
package com.torsara.player.cap;

import com.torsara.common.rest.IRestClient;
import com.torsara.common.rest.RestClientException;
import com.torsara.common.util.EndpointProvider;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.model.cap.CapAlert;
import com.torsara.sdk.interfaces.ILog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.joda.time.Duration;

public class CapAlertLoader
{
  private final CapAlertCache _alertCache;
  private final DbCapAlertCache _dbAlertCache;
  private final IRestClient _client;
  private final EndpointProvider _endpointProvider;
  private final Settings _settings;
  private final ILog _log;

  private final ScheduledExecutorService _executor;
  private final Object _lock;

  /**
   * True until the first fetch attempt finishes; only that attempt falls back to the database.
   */
  private boolean _isStartup;
  private boolean _isLoading;
  private boolean _shouldRedownload;
  /**
   * The one tracked scheduled download; scheduling another cancels it first.
   */
  private ScheduledFuture _downloadTask;

  private static final Duration Immediately = Duration.standardSeconds(0);
  private static final Duration RetryDelay = Duration.standardSeconds(60);

  @Inject
  public CapAlertLoader(
      CapAlertCache alertCache,
      DbCapAlertCache dbAlertCache,
      IRestClient client,
      EndpointProvider endpointProvider,
      Settings settings,
      ILog log)
  {
    _isStartup = true;
    _alertCache = alertCache;
    _dbAlertCache = dbAlertCache;
    _client = client;
    _endpointProvider = endpointProvider;
    _settings = settings;
    _log = log.getSubLog(this);

    _executor = Executors.newSingleThreadScheduledExecutor();
    _lock = new Object();
  }

  /**
   * The check-and-set under _lock lets only one fetch run at a time; other calls just set
   * _shouldRedownload.
   */
  public void load()
  {
    synchronized (_lock)
    {
      if (_isLoading)
      {
        _shouldRedownload = true;
        return;
      }
      else
      {
        _isLoading = true;
      }
    }

    _log.info("Loading cap alerts.");
    // The network call runs on its own thread, so load returns at once.
    final Thread thread = new Thread(new Runnable()
    {
      @SuppressWarnings("unchecked")
      @Override
      public void run()
      {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", _settings.getEduToken());

        boolean isSuccess = false;
        try
        {
          List<CapAlert> alerts = _client.getList(
              _endpointProvider.getAlertsEndpoint(),
              CapAlert.class,
              params);

          if (alerts == null)
          {
            // A null list is treated as a failure and reaches the generic handler below.
            throw new Exception("Response is not of list type 'CapAlert'.");
          }

          _alertCache.onAlertsLoaded(alerts, false);
          isSuccess = true;
        }
        catch (RestClientException e)
        {
          _log.warn("[Method: load] %s", e.getMessage());
        }
        catch (Exception e)
        {
          _log.exception(e, "load");
        }

        if (!isSuccess
          && _isStartup)
        {
          // First load failed, try to grab from database.

          _log.info("Failed to load alerts on startup. Grabbing saved alerts from database.");
          try
          {
            // isCached is true so the cache keeps the database contents; isSuccess stays false, so
            // a retry is still scheduled.
            _alertCache.onAlertsLoaded(_dbAlertCache.getAlerts(), true);
          }
          catch (Exception e)
          {
            _log.exception(e, "load");
          }
        }

        synchronized (_lock)
        {
          _isStartup = false;
          _isLoading = false;

          // For example, a success with a queued request fetches again at once, while a failure
          // waits 60 s whether or not a request was queued.
          if (_shouldRedownload)
          {
            _shouldRedownload = false;
            scheduleDownload(isSuccess ? Immediately : RetryDelay);
          }
          else if (!isSuccess)
          {
            scheduleDownload(RetryDelay);
          }
        }
      }
    });
    thread.start();
  }

  private void scheduleDownload(Duration delay)
  {
    long seconds = delay.getStandardSeconds();
    _log.debug("Scheduling new download in %ds.", seconds);

    if (_downloadTask != null)
    {
      // cancel(false) does not interrupt a download that is already running.
      _downloadTask.cancel(false);
    }
    _downloadTask = _executor.schedule(new DownloadTask(), seconds, TimeUnit.SECONDS);
  }

  /**
   * Re-enters load, so scheduled downloads go through the same single-fetch check.
   */
  private class DownloadTask implements Runnable
  {
    @Override
    public void run()
    {
      CapAlertLoader.this.load();
    }
  }
}
