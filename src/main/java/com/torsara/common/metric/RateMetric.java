/*
 * Named counter that sums increments until reset; the copy constructor captures the count at that
 * moment.
 */
package com.torsara.common.metric;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RateMetric extends Metric {

    private long _count;

    public RateMetric(final MetricCategory category, final String name) {
        super(category, name);
    }

    public RateMetric(final RateMetric metric) {
        this(metric.getCategory(), metric.getName());
        _count = metric.getCount();
    }

    /**
     * Any long is accepted, negative amounts included; the running sum wraps on long overflow.
     */
    public void increment(final long value) {
        _count += value;
    }

    public void reset() {
        _count = 0;
    }

    @JsonProperty("Count")
    public long getCount() {
        return _count;
    }

}
