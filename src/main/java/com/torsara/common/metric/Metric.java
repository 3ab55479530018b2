/*
 * Shared base holding the category and name that each metric subclass serializes as Category and
 * Name.
 */
package com.torsara.common.metric;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class Metric {

    private final MetricCategory _category;
    private final String _name;

    protected Metric(final MetricCategory category, final String name) {
        _category = category;
        _name = name;
    }

    @JsonProperty("Category")
    public MetricCategory getCategory() {
        return _category;
    }

    @JsonProperty("Name")
    public String getName() {
        return _name;
    }

}
