package com.torsara.common.metric;

/**
 * Collects metrics keyed by category and name until a heartbeat gathers them.
 */
public interface IMetricProvider {

    // Post event-based metric
    void post(final MetricCategory category, final String name, final String message);

    // Increment rate metric by a given amount
    void increment(final MetricCategory category, final String name, final long amount);

    // Increment rate metric by default amount of 1
    void increment(final MetricCategory category, final String name);

    // Add value metric provider. All value metrics in heartbeat are retrieved from these providers
    void addValueMetricProvider(final IValueMetricProvider provider);

}
