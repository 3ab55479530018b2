/*
 * Named metric that accumulates timestamped events until reset; MetricProvider copies it into
 * heartbeats and then clears the original.
 */
package com.torsara.common.metric;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class EventMetric extends Metric {

    private final List<Event> _events;

    public EventMetric(final MetricCategory category, final String name) {
        super(category, name);
        _events = new ArrayList<Event>();
    }

    /**
     * Events are added to this instance's own new list, so clearing the source afterwards leaves
     * the copy's events intact.
     */
    public EventMetric(final EventMetric metric) {
        this(metric.getCategory(), metric.getName());
        _events.addAll(metric.getEvents());
    }

    public void add(final String message) {
        _events.add(new Event(message));
    }

    public void reset() {
        _events.clear();
    }

    @JsonProperty("Events")
    public List<Event> getEvents() {
        return _events;
    }

}
