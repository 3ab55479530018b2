/*
 * Watches free system memory on a background thread and asks the rest of the player to shut down
 * when memory runs low. start reads the period from configuration and schedules a check that runs
 * at once and then at that fixed rate. Each check posts a ShutdownEvent on the bus while memory
 * stays at or below the limit.
 */
package com.torsara.player.util.executors;

import com.torsara.common.configuration.Configuration;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.torsara.player.util.ISystemUtility;
import com.torsara.sdk.interfaces.ILog;
import com.squareup.otto.Bus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MaintenanceExecutor {
    /**
     * Compared with getAvailableMemoryKb, so the unit is kilobytes: 100 × 1024 = 102400 KB.
     */
    private static final long MIN_MEMORY_LIMIT = 100L * 1024L; // 100 mb

    private final ISystemUtility _systemUtility;
    private final Configuration _config;
    private final Bus _bus;
    private final ILog _log;
    private final ScheduledExecutorService _executor;

    @Inject
    public MaintenanceExecutor(ISystemUtility systemUtility, Configuration config, Bus bus, ILog log) {
        _systemUtility = systemUtility;
        _config = config;
        _bus = bus;
        _log = log.getSubLog(this);
        _executor = Executors.newSingleThreadScheduledExecutor();
    }

    public void start() {
        // Read as seconds by the schedule below; each call to start adds another repeating task on
        // the same thread.
        long period = _config.getLong("MaintenanceTimer");

        _executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                long available = _systemUtility.getAvailableMemoryKb();

                // Uses <=, so exactly 102400 KB also triggers; a low reading posts again on every
                // later run.
                if (available <= MIN_MEMORY_LIMIT) {
                    _log.error("SystemAvailableMemory is too low: %d KB. Minimum is: %d KB. Rebooting player.", available,
                            MIN_MEMORY_LIMIT);
                    _bus.post(new ShutdownEvent("SystemAvailableMemory is too low"));
                }
            }
        }, 0, period, TimeUnit.SECONDS);
    }
}
