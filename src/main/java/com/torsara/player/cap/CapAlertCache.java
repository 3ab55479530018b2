/*
 * Keeps the set of alerts now in effect and moves each alert through three states: pending while
 * its effective date is in the future, active, and cancelled once it expires or is cancelled.
 * Alerts that have not expired are mirrored into DbCapAlertCache. Timed changes run on a
 * single-thread scheduled executor: ActiveAlertTask promotes a pending alert at its effective
 * date, and CancelledAlertTask cancels an active alert at its expiration date. Every public entry
 * point and both task types take _lock before touching the maps or the set.
 * registerInternalListener must be called before any alerts arrive, because _listener is used
 * without a null check.
 */
package com.torsara.player.cap;

import com.torsara.player.model.cap.CapAlert;
import com.torsara.sdk.util.Clock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

@Singleton
public class CapAlertCache
{
  private final DbCapAlertCache _dbAlertCache;
  private final Map<String, CapAlert> _activeAlerts;
  /**
   * Ids that expired or were cancelled; they block any later add or update of that id until the
   * next onAlertsLoaded clears them.
   */
  private final Set<String> _cancelledAlerts;
  /**
   * Promotion timers for pending alerts, keyed by cap id; an entry here is what marks an alert as
   * pending.
   */
  private final Map<String, ScheduledFuture> _activeAlertTasks;
  /**
   * Expiration timers for active alerts, keyed by cap id.
   */
  private final Map<String, ScheduledFuture> _cancelAlertTasks;
  private final ScheduledExecutorService _executor;
  private final Object _lock;

  private IInternalCapAlertListener _listener;

  @Inject
  public CapAlertCache(DbCapAlertCache dbAlertCache)
  {
    _dbAlertCache = dbAlertCache;

    _activeAlerts = new HashMap<String, CapAlert>();
    _cancelledAlerts = new HashSet<String>();
    _activeAlertTasks = new HashMap<String, ScheduledFuture>();
    _cancelAlertTasks = new HashMap<String, ScheduledFuture>();

    // One thread runs all timers in turn, but they still lock because public calls come from other
    // threads.
    _executor = Executors.newSingleThreadScheduledExecutor();

    _lock = new Object();
  }

  /**
   * Replaces all state with the given list, dropping the previous alerts, cancelled ids and timers
   * first. When isCached is true the list came from the database, so the database is kept;
   * otherwise the database is cleared and onNewAlert writes each alert back.
   */
  public void onAlertsLoaded(List<CapAlert> alerts, boolean isCached)
  {
    synchronized (_lock)
    {
      _activeAlerts.clear();
      _cancelledAlerts.clear();
      cancelTasks(_activeAlertTasks);
      cancelTasks(_cancelAlertTasks);

      if (!isCached)
      {
        _dbAlertCache.clear();
      }

      for (CapAlert alert : alerts)
      {
        // Per-alert listener calls are suppressed so the listener gets a single onAlertsLoaded;
        // pending alerts still notify later through ActiveAlertTask.
        onNewAlert(alert, isCached, false);
      }

      // Only active alerts are reported; pending ones are not in _activeAlerts yet.
      _listener.onAlertsLoaded(getActiveAlerts());
    }
  }

  private static void cancelTasks(Map<String, ScheduledFuture> tasks)
  {
    for (ScheduledFuture future : tasks.values())
    {
      future.cancel(true);
    }
    tasks.clear();
  }

  private List<CapAlert> getActiveAlerts()
  {
    // A copy, so the listener's list does not change with later map updates.
    return new ArrayList<CapAlert>(_activeAlerts.values());
  }

  /**
   * Duplicate ids already active, pending or cancelled are dropped, so a repeated alert does not reschedule
   * tasks or notify twice. Alerts that come from the database are not written back to it.
   */
  public void onNewAlert(CapAlert alert, boolean isCached, boolean callListener)
  {
    synchronized (_lock)
    {
      if (!_activeAlerts.containsKey(alert.getCapId())
        && !_activeAlertTasks.containsKey(alert.getCapId())
        && !_cancelledAlerts.contains(alert.getCapId()))
      {
        DateTime expirationDate = alert.getExpirationDate();
        if (expirationDate != null
          && Clock.now().isAfter(expirationDate))
        {
          // If current time is after expiration date, don't add to active alerts or db.

          _cancelledAlerts.add(alert.getCapId());
          removeActiveAlertTask(alert, true);
          // Drops any stored copy, which matters when the expired alert was loaded from the
          // database.
          _dbAlertCache.remove(alert);
        }
        else
        {
          if (!isCached)
          {
            _dbAlertCache.add(alert);
          }

          DateTime effectiveDate = alert.getEffectiveDate();
          if (effectiveDate != null
            && Clock.now().isBefore(effectiveDate))
          {
            // Effective date is set and we are not past it.
            // Create task to transition this alert to active when it is time.

            setActiveAlertTask(alert);
          }
          else
          {
            // Either no effective date or we are past it.
            // Set to active now.

            onNewAlertInternal(alert, callListener, true);
          }
        }
      }
    }
  }

  /**
   * Makes an alert active: stores it, optionally notifies, forgets its promotion timer and
   * schedules expiration. ActiveAlertTask passes cancelTask false so the timer running this code
   * is not interrupted.
   */
  private void onNewAlertInternal(CapAlert alert, boolean callListener, boolean cancelTask)
  {
    _activeAlerts.put(alert.getCapId(), alert);

    if (callListener)
    {
      _listener.onNewAlert(alert);
    }

    removeActiveAlertTask(alert, cancelTask);

    setCancelAlertTask(alert);
  }

  private void setActiveAlertTask(CapAlert alert)
  {
    int seconds = getSecondsFromNow(alert.getEffectiveDate());
    ScheduledFuture task = _executor.schedule(
        new ActiveAlertTask(alert),
        seconds,
        TimeUnit.SECONDS);
    // A put replaces any earlier timer for the id without cancelling it, so callers remove the old
    // timer first where one may exist.
    _activeAlertTasks.put(alert.getCapId(), task);
  }

  private void removeActiveAlertTask(CapAlert alert, boolean cancelTask)
  {
    ScheduledFuture task = _activeAlertTasks.get(alert.getCapId());
    if (task != null)
    {
      _activeAlertTasks.remove(alert.getCapId());

      if (cancelTask)
      {
        task.cancel(true);
      }
    }
  }

  private void setCancelAlertTask(CapAlert alert)
  {
    DateTime expirationDate = alert.getExpirationDate();
    if (expirationDate != null)
    {
      int seconds = getSecondsFromNow(expirationDate);
      ScheduledFuture task = _executor.schedule(
          new CancelledAlertTask(alert),
          seconds,
          TimeUnit.SECONDS);
      _cancelAlertTasks.put(alert.getCapId(), task);
    }
  }

  /**
   * Whole seconds from now until the date, truncated; for a date 2.7 s ahead this gives 2, and for
   * a past date it gives 0.
   */
  private static int getSecondsFromNow(DateTime to)
  {
    int secondsFromNow = Seconds.secondsBetween(Clock.now(), to).getSeconds();
    if (secondsFromNow < 0)
    {
      // Date already passed, run the task immediately.
      secondsFromNow = 0;
    }

    return secondsFromNow;
  }

  /**
   * Re-evaluates a known alert from scratch: both of its timers are cancelled, then its new dates
   * decide whether it expires, waits or becomes active. Unlike onNewAlert, a non-expired update is
   * always written to the database. Ids already cancelled are ignored.
   */
  public void onUpdatedAlert(CapAlert alert)
  {
    synchronized (_lock)
    {
      if (!_cancelledAlerts.contains(alert.getCapId()))
      {
        removeActiveAlertTask(alert, true);
        removeCancelAlertTask(alert, true);

        DateTime expirationDate = alert.getExpirationDate();
        if (expirationDate != null
          && Clock.now().isAfter(expirationDate))
        {
          if (_activeAlerts.containsKey(alert.getCapId()))
          {
            // Only an alert the listener has seen as active is reported as cancelled; a pending
            // one is dropped silently.
            _listener.onCancelledAlert(alert);
          }

          _activeAlerts.remove(alert.getCapId());
          _cancelledAlerts.add(alert.getCapId());
          _dbAlertCache.remove(alert);
        }
        else
        {
          _dbAlertCache.add(alert);

          DateTime effectiveDate = alert.getEffectiveDate();
          if (effectiveDate != null
            && Clock.now().isBefore(effectiveDate))
          {
            // Effective date is set and we are not past it.
            // Create task to transition this alert to active when it is time.

            setActiveAlertTask(alert);
          }
          else
          {
            // There is no effective date or we are past it,
            // This is a new or updated alert that is now active.

            if (_activeAlerts.containsKey(alert.getCapId()))
            {
              // An alert that was already active is reported as updated; one that was pending or
              // unseen is reported as new.
              _listener.onUpdatedAlert(alert);
            }
            else
            {
              _listener.onNewAlert(alert);
            }

            _activeAlerts.put(alert.getCapId(), alert);
            setCancelAlertTask(alert);
          }
        }
      }
    }
  }

  private void removeCancelAlertTask(CapAlert alert, boolean cancelTask)
  {
    ScheduledFuture task = _cancelAlertTasks.get(alert.getCapId());
    if (task != null)
    {
      _cancelAlertTasks.remove(alert.getCapId());

      if (cancelTask)
      {
        task.cancel(true);
      }
    }
  }

  public void onCancelledAlert(CapAlert alert)
  {
    synchronized (_lock)
    {
      onCancelledAlertInternal(alert, true);
    }
  }

  /**
   * Running this twice for the same id has no further effect, because of the _cancelledAlerts
   * check. CancelledAlertTask passes cancelTask false so its own running timer is not interrupted,
   * while a pending promotion timer is always cancelled.
   */
  private void onCancelledAlertInternal(CapAlert alert, boolean cancelTask)
  {
    if (!_cancelledAlerts.contains(alert.getCapId()))
    {
      _dbAlertCache.remove(alert);

      if (_activeAlerts.containsKey(alert.getCapId()))
      {
        _listener.onCancelledAlert(alert);
      }

      _activeAlerts.remove(alert.getCapId());
      _cancelledAlerts.add(alert.getCapId());
      removeActiveAlertTask(alert, true);
      removeCancelAlertTask(alert, cancelTask);
    }
  }

  public void registerInternalListener(IInternalCapAlertListener listener)
  {
    _listener = listener;
  }

  /**
   * Fires at an alert's expiration date and cancels it.
   */
  private class CancelledAlertTask implements Runnable
  {
    private final CapAlert _alert;

    private CancelledAlertTask(CapAlert alert)
    {
      _alert = alert;
    }

    @Override
    public void run()
    {
      synchronized (_lock)
      {
        onCancelledAlertInternal(_alert, false);
      }
    }
  }

  /**
   * Fires at a pending alert's effective date and activates it with a listener call.
   */
  private class ActiveAlertTask implements Runnable
  {
    private final CapAlert _alert;

    private ActiveAlertTask(CapAlert alert)
    {
      _alert = alert;
    }

    @Override
    public void run()
    {
      synchronized (_lock)
      {
        onNewAlertInternal(_alert, true, false);
      }
    }
  }
}
