package com.torsara.sdk.model.social.slack;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A Slack team or channel; "Id" and "Name" are the JSON names.
 */
public class IdNamePair
{
    private String _id;
    private String _name;

    /**
     * Only the getter is annotated; the setter shares the renamed "Id" property through it.
     */
    @JsonProperty("Id")
    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    @JsonProperty("Name")
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }
}
