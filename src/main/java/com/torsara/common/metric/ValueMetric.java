/*
 * Named metric holding one value fixed at construction; overloads take a string, int, long,
 * boolean or DateTime, and the value is exposed as Object for JSON.
 */
package com.torsara.common.metric;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

public class ValueMetric extends Metric {

    private final Object _value;

    public ValueMetric(final MetricCategory category, final String name, final String value) {
        super(category, name);
        _value = value;
    }

    public ValueMetric(final MetricCategory category, final String name, final int value) {
        super(category, name);
        // Primitives are boxed, so getValue's runtime type follows the overload that was chosen.
        _value = value;
    }

    public ValueMetric(final MetricCategory category, final String name, final long value) {
        super(category, name);
        _value = value;
    }

    public ValueMetric(final MetricCategory category, final String name, final boolean value) {
        super(category, name);
        _value = value;
    }

    public ValueMetric(final MetricCategory category, final String name, final DateTime value) {
        // DateTime is stored as its toString text and serializes as a plain string; a null value
        // throws here.
        this(category, name, value.toString());
    }

    @JsonProperty("Value")
    public Object getValue() {
        return _value;
    }

}
