package com.torsara.common.metric;

import java.util.List;

/**
 * Asked for its current values each time a heartbeat is built.
 */
public interface IValueMetricProvider {

    // Return a list of value-based metrics
    List<ValueMetric> getValues();

}
