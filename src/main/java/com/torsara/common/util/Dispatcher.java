package com.torsara.common.util;

import com.torsara.sdk.interfaces.ILog;

import org.joda.time.Duration;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * One serial worker thread: every task posted, run or scheduled here runs on it, one after the
 * other. A task that throws is logged with its name and does not stop the thread or a periodic
 * task.
 */
public class Dispatcher {

    private final ILog _log;
    private final ScheduledThreadPoolExecutor _executor;
    private volatile Thread _thread;

    public Dispatcher(ILog log) {
        _log = log.getSubLog(this);
        _executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "Dispatcher");
                _thread = thread;
                return thread;
            }
        });
        // Delayed tasks still pending at dispose are dropped.
        _executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    }

    public void post(Runnable runnable) {
        post(runnable, null);
    }

    public void post(Runnable runnable, String name) {
        _executor.execute(wrap(runnable, name));
    }

    /**
     * Runs the task and waits until it is done.
     */
    public boolean run(Runnable runnable, String name) {
        return run(runnable, name, null);
    }

    /**
     * Runs the task and waits up to the timeout (without limit if null). True if it finished in
     * time; false after dispose, when it does not run. Called on the dispatcher thread, it runs the task inline.
     */
    public boolean run(Runnable runnable, String name, Duration timeout) {
        if (Thread.currentThread() == _thread) {
            wrap(runnable, name).run();
            return true;
        }

        Future<?> future;
        try {
            future = _executor.submit(wrap(runnable, name));
        } catch (RejectedExecutionException e) {
            return false;
        }
        try {
            if (timeout == null) {
                future.get();
            } else {
                future.get(timeout.getMillis(), TimeUnit.MILLISECONDS);
            }
            return true;
        } catch (TimeoutException e) {
            _log.warn("Task '%s' did not finish within %s ms.", name, timeout.getMillis());
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (ExecutionException e) {
            return false;
        }
    }

    public ScheduledFuture<?> schedule(Runnable runnable, String name, Duration delay) {
        return _executor.schedule(wrap(runnable, name), delay.getMillis(), TimeUnit.MILLISECONDS);
    }

    public void schedulePeriodic(Runnable runnable, String name, Duration period) {
        _executor.scheduleAtFixedRate(wrap(runnable, name), period.getMillis(), period.getMillis(), TimeUnit.MILLISECONDS);
    }

    /**
     * Stops taking tasks, lets the queued ones finish for up to the timeout, then interrupts.
     */
    public void dispose(Duration timeout) {
        _executor.shutdown();
        try {
            if (!_executor.awaitTermination(timeout.getMillis(), TimeUnit.MILLISECONDS)) {
                _log.warn("Dispatcher did not stop within %s ms.", timeout.getMillis());
                _executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            _executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    private Runnable wrap(final Runnable runnable, final String name) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    _log.exception(e, String.format("Task '%s' failed.", name));
                }
            }
        };
    }
}
