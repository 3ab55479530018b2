/*
 * Pairs a trigger reason with optional JSON data. The reason is fixed at construction, while the
 * data may be null and can be replaced through setData.
 */
package com.torsara.player.hosting.web.controller;

import com.fasterxml.jackson.databind.JsonNode;

public class WebPageTrigger {

    private final TriggerReason _reason;
    private JsonNode _data;

    public WebPageTrigger(TriggerReason reason) {
        this(reason, null);
    }

    public WebPageTrigger(TriggerReason reason, JsonNode data) {
        _reason = reason;
        _data = data;
    }

    public TriggerReason getReason() {
        return _reason;
    }

    public JsonNode getData() {
        return _data;
    }

    public void setData(JsonNode data) {
        _data = data;
    }
}
