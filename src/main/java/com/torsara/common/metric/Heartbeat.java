/*
 * Snapshot sent as a heartbeat: it names the sender by EduId and AppName and carries three lists
 * of metrics, serialized under the property names in the annotations.
 * MetricProvider.createHeartbeat builds one, adding event and rate metric copies one at a time and
 * value metrics in batches from each registered provider, then returns it. The getters hand out
 * the live lists, so whatever is added before serialization is what gets written.
 */
package com.torsara.common.metric;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Heartbeat {

    private final String _eduId;
    private final String _appName;
    private final List<EventMetric> _eventMetrics;
    private final List<RateMetric> _rateMetrics;
    private final List<ValueMetric> _valueMetrics;

    public Heartbeat(final String eduId, final String appName) {
        _eduId = eduId;
        _appName = appName;
        _eventMetrics = new ArrayList<EventMetric>();
        _rateMetrics = new ArrayList<RateMetric>();
        _valueMetrics = new ArrayList<ValueMetric>();
    }

    public void addEventMetric(final EventMetric metric) {
        _eventMetrics.add(metric);
    }

    public void addRateMetric(final RateMetric metric) {
        _rateMetrics.add(metric);
    }

    /**
     * Appends every element of the batch in order; a null collection makes addAll throw a
     * NullPointerException.
     */
    public void addValueMetrics(final Collection<ValueMetric> metrics) {
        _valueMetrics.addAll(metrics);
    }

    @JsonProperty("EduId")
    public String getEduId() {
        return _eduId;
    }

    @JsonProperty("AppName")
    public String getAppName() {
        return _appName;
    }

    @JsonProperty("EventMetrics")
    public List<EventMetric> getEventMetrics() {
        return _eventMetrics;
    }

    @JsonProperty("RateMetrics")
    public List<RateMetric> getRateMetrics() {
        return _rateMetrics;
    }

    @JsonProperty("ValueMetrics")
    public List<ValueMetric> getValueMetrics() {
        return _valueMetrics;
    }

}
