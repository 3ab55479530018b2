/*
 * Builds heartbeats from the metric provider, writes them as JSON with the mapper and publishes
 * them to the heartbeat queue url. Periodic sends from start and one-off sends from sendHeartbeat
 * run on the same single-thread scheduled executor, so sends never overlap. Failures inside a send
 * are logged and swallowed, which keeps the periodic schedule alive.
 */
package com.torsara.common.util.executors;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.common.aws.IConnectDataProvider;
import com.torsara.common.messaging.IPublisher;
import com.torsara.common.metric.Heartbeat;
import com.torsara.common.metric.MetricProvider;
import com.torsara.sdk.interfaces.ILog;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Publishes the metric provider's heartbeat as JSON to the heartbeat queue, on its own thread.
 */
@Singleton
public class HeartbeatExecutor {
    /**
     * How long sendHeartbeat waits for the send to finish.
     */
    private static final long SEND_TIMEOUT_SECONDS = 5;

    private final MetricProvider _metricProvider;
    private final IPublisher _publisher;
    private final IConnectDataProvider _connectDataProvider;
    private final ObjectMapper _mapper;
    private final ILog _log;
    private final ScheduledExecutorService _executor;

    @Inject
    public HeartbeatExecutor(MetricProvider metricProvider, IPublisher publisher, IConnectDataProvider connectDataProvider,
                             ObjectMapper mapper, ILog log) {
        _metricProvider = metricProvider;
        _publisher = publisher;
        _connectDataProvider = connectDataProvider;
        _mapper = mapper;
        _log = log.getSubLog(this);
        // One thread serializes every send, periodic or immediate.
        _executor = Executors.newSingleThreadScheduledExecutor();
    }

    public void start(final String eduId, final String appName, int intervalSeconds) {
        // The first send comes one interval after start, then one every interval. Each call to
        // start adds another schedule on the same thread, and an interval of zero or less makes
        // scheduleAtFixedRate throw IllegalArgumentException.
        _executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                send(eduId, appName);
            }
        }, intervalSeconds, intervalSeconds, TimeUnit.SECONDS);
    }

    /**
     * Sends one heartbeat now. The send runs on the executor thread (the caller may be the UI
     * thread); this waits a short time for it.
     */
    public void sendHeartbeat(final String eduId, final String appName) {
        Future<?> future = _executor.submit(new Runnable() {
            @Override
            public void run() {
                send(eduId, appName);
            }
        });
        try {
            // On timeout the send is not cancelled: it still runs later on the executor thread,
            // and only the wait ends.
            future.get(SEND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            _log.warn("Heartbeat not sent within %s s: %s", SEND_TIMEOUT_SECONDS, e.toString());
        }
    }

    private void send(String eduId, String appName) {
        // Catching everything matters for the schedule, because under scheduleAtFixedRate a task
        // that throws gets no later runs.
        try {
            Heartbeat heartbeat = _metricProvider.createHeartbeat(eduId, appName);
            _publisher.publish(_connectDataProvider.getHeartbeatQueueUrl(), _mapper.writeValueAsString(heartbeat));
        } catch (Exception e) {
            _log.exception(e, "Could not send heartbeat.");
        }
    }
}
