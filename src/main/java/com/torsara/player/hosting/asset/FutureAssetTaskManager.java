/*
 * Holds at most one pending timer for an upcoming priority asset and one for an upcoming regular
 * asset, each scheduled on the Dispatcher with a delay taken from the asset's next play time. A
 * newly offered asset replaces the pending timer of its kind only when it is due sooner. When a
 * timer fires it clears its own handle, parks the asset in _nextAsset and asks the IAppStarter to
 * transition, show or reload. The player then collects the parked asset once through getNextAsset.
 * dispose cancels whatever is still pending.
 */
package com.torsara.player.hosting.asset;

import com.torsara.common.util.Dispatcher;
import com.torsara.player.hosting.launcher.IAppStarter;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.asset.Asset;
import com.torsara.sdk.util.LocalClock;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.joda.time.Duration;
import org.joda.time.LocalDateTime;

public class FutureAssetTaskManager {
    private final IAppStarter _starter;
    private final Dispatcher _dispatcher;
    private final ILog _log;

    /**
     * Handles of the pending timers; null means nothing is pending, either because a timer fired
     * and cleared itself or because it was cancelled.
     */
    private ScheduledFuture _futurePriorityAssetTask;
    private ScheduledFuture _futureRegularAssetTask;

    /**
     * Hand-off slot written by a fired timer and emptied by getNextAsset.
     */
    private Asset _nextAsset;

    public FutureAssetTaskManager(IAppStarter starter, Dispatcher dispatcher, ILog log) {
        _starter = starter;
        _dispatcher = dispatcher;
        _log = log.getSubLog(this);
    }

    /**
     * Read-and-clear, so a parked asset is returned only once; later calls return null until
     * another timer fires.
     */
    public Asset getNextAsset() {
        Asset next = _nextAsset;
        _nextAsset = null;
        return next;
    }

    public void setFutureAsset(Asset asset) {
        if (asset.isPriority())
            setFuturePriorityAsset(asset);
        else
            setFutureRegularAsset(asset);
    }

    /**
     * Assets with no next play time are ignored.
     */
    public void setFuturePriorityAsset(Asset asset) {
        LocalDateTime nextPlayTime = asset.getNextPlayTime();
        if (nextPlayTime == null)
            return;

        long timeToShowMillis = getMillisFromNow(nextPlayTime);

        // Reschedules only if the new asset is due strictly sooner. For example, with 60000 ms
        // left on the pending timer, a new asset due in 30000 ms replaces it, while one due in
        // 90000 ms or exactly 60000 ms leaves it alone.
        if (_futurePriorityAssetTask == null || _futurePriorityAssetTask.getDelay(TimeUnit.MILLISECONDS) > timeToShowMillis) {
            // cancel(false) does not interrupt a timer whose run has already begun.
            if (_futurePriorityAssetTask != null)
                _futurePriorityAssetTask.cancel(false);

            _log.info("[Id: %s] Scheduling next priority asset to show at %s.", asset.getId(), nextPlayTime);

            _futurePriorityAssetTask = startFuturePriorityAssetTask(asset, timeToShowMillis);
        }
    }

    private void setFutureRegularAsset(Asset asset) {
        LocalDateTime nextPlayTime = asset.getNextPlayTime();
        if (nextPlayTime == null)
            return;

        long timeToShowMillis = getMillisFromNow(nextPlayTime);

        if (_futureRegularAssetTask == null || _futureRegularAssetTask.getDelay(TimeUnit.MILLISECONDS) > timeToShowMillis) {
            if (_futureRegularAssetTask != null)
                _futureRegularAssetTask.cancel(false);

            _log.info("[Id: %s] Scheduling next asset to show at %s.", asset.getId(), nextPlayTime);

            _futureRegularAssetTask = startFutureRegularAssetTask(asset, timeToShowMillis);
        }
    }

    /**
     * Clamps past times to zero, so an overdue asset is scheduled to run at once. For example, a
     * play time 5 s ago gives -5000, which is returned as 0.
     */
    private static long getMillisFromNow(LocalDateTime to) {
        long millis = to.toDateTime().getMillis() - LocalClock.now().toDateTime().getMillis();
        return millis < 0 ? 0L : millis;
    }

    private ScheduledFuture startFuturePriorityAssetTask(final Asset asset, long timeMillis) {
        return _dispatcher.schedule(new Runnable() {
            @Override
            public void run() {
                // Cleared first so that a later setFuturePriorityAsset sees no pending timer and
                // schedules a new one.
                _futurePriorityAssetTask = null;

                _nextAsset = asset;

                // While playing, a transition is requested. Offscreen, a non-Ready app is reloaded
                // with true, and a Ready app is asked to show.
                if (_starter.isPlaying()) {
                    _log.info("[Id: %s] Priority asset ready to play. Showing now.", asset.getId());
                    _starter.requestTransition();
                } else { // player is offscreen
                    _log.info("[Id: %s] Priority asset ready to play. App offscreen, requesting show.", asset.getId());
                    if (_starter.getAppState() != AppState.Ready)
                        _starter.reload(true);
                    else
                        _starter.requestShow();
                }
            }
        }, String.format("startFuturePriorityAsset(%s)", asset.getId()), Duration.millis(timeMillis));
    }

    private ScheduledFuture startFutureRegularAssetTask(final Asset asset, long timeMillis) {
        return _dispatcher.schedule(new Runnable() {
            @Override
            public void run() {
                // Regular timers always end in reload(false), whatever the app's state.
                _futureRegularAssetTask = null;

                _nextAsset = asset;

                _log.info("[Id: %s] Asset ready to play. Reloading app.", asset.getId());
                _starter.reload(false);
            }
        }, String.format("startFutureRegularAsset(%s)", asset.getId()), Duration.millis(timeMillis));
    }

    /**
     * Only the regular timer is cancelled; a pending priority timer stays in place.
     */
    public void cancelFutureRegularAssetTask() {
        if (_futureRegularAssetTask != null) {
            _futureRegularAssetTask.cancel(false);
            _futureRegularAssetTask = null;
        }
    }

    public void dispose() {
        if (_futurePriorityAssetTask != null) {
            _futurePriorityAssetTask.cancel(false);
            _futurePriorityAssetTask = null;
        }

        if (_futureRegularAssetTask != null) {
            _futureRegularAssetTask.cancel(false);
            _futureRegularAssetTask = null;
        }
    }
}
