/*
 * Collects metrics in memory and drains them into heartbeats. post and increment find or create an
 * event or rate metric under a key built from category and name, each map guarded by its own lock.
 * createHeartbeat copies each metric with pending data into a new Heartbeat and resets the
 * original, so a posted event or increment goes out in one heartbeat only. Value metrics are not
 * stored; they are pulled from the registered providers on every call.
 */
package com.torsara.common.metric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MetricProvider implements IMetricProvider {

    private final Map<String, EventMetric> _eventMetrics;
    private final Map<String, RateMetric> _rateMetrics;
    private final List<IValueMetricProvider> _valueMetricProviders;

    @Inject
    public MetricProvider() {
        _eventMetrics = new HashMap<String, EventMetric>();
        _rateMetrics = new HashMap<String, RateMetric>();
        _valueMetricProviders = new ArrayList<IValueMetricProvider>();
    }

    @Override
    public void post(final MetricCategory category, final String name, final String message) {
        synchronized(_eventMetrics) {
            // Category and name are joined by an underscore, e.g. Player and "play" give
            // "Player_play", so the same name under two categories stays separate.
            final String key = String.format("%s_%s", category, name);
            EventMetric metric = _eventMetrics.get(key);
            if (metric == null) {
                metric = new EventMetric(category, name);
                _eventMetrics.put(key, metric);
            }
            metric.add(message);
        }
    }

    @Override
    public void increment(final MetricCategory category, final String name, final long amount) {
        synchronized (_rateMetrics) {
            final String key = String.format("%s_%s", category, name);
            RateMetric metric = _rateMetrics.get(key);
            if (metric == null) {
                metric = new RateMetric(category, name);
                _rateMetrics.put(key, metric);
            }
            metric.increment(amount);
        }
    }

    @Override
    public void increment(final MetricCategory category, final String name) {
        increment(category, name, 1);
    }

    @Override
    public void addValueMetricProvider(final IValueMetricProvider provider) {
        synchronized (_valueMetricProviders) {
            _valueMetricProviders.add(provider);
        }
    }

    public Heartbeat createHeartbeat(final String eduId, final String appName) {
        final Heartbeat heartbeat = new Heartbeat(eduId, appName);

        // Add event-based metrics that have at least one event posted
        synchronized (_eventMetrics) {
            for (final EventMetric metric : _eventMetrics.values()) {
                if (!metric.getEvents().isEmpty()) {
                    // The copy is taken before reset so the heartbeat keeps the events while the
                    // live metric starts empty for the next heartbeat.
                    heartbeat.addEventMetric(new EventMetric(metric));
                    metric.reset();
                }
            }
        }

        // Add rate-based metrics that have a non-zero count
        synchronized (_rateMetrics) {
            for (final RateMetric metric : _rateMetrics.values()) {
                // Negative amounts are allowed, so a total of zero or below, e.g. +2 then -2, is
                // neither sent nor reset.
                if (metric.getCount() > 0) {
                    heartbeat.addRateMetric(new RateMetric(metric));
                    metric.reset();
                }
            }
        }

        // Add value-based metrics from providers
        synchronized (_valueMetricProviders) {
            for (final IValueMetricProvider provider : _valueMetricProviders) {
                // Values are never reset here; each provider's current list is added, so an
                // unchanged value can repeat across heartbeats.
                heartbeat.addValueMetrics(provider.getValues());
            }
        }

        return heartbeat;
    }

}
