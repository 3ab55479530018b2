/*
 * A message paired with the time it was constructed, serialized to JSON as Created and Message.
 */
package com.torsara.common.metric;

import com.torsara.sdk.util.Clock;
import com.torsara.sdk.util.json.JsonDateToWCFStringSerializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.joda.time.DateTime;

public class Event {

    private final DateTime _created;
    private final String _message;

    public Event(final String message) {
        // The timestamp comes from Clock.now() at construction rather than from the caller, so it
        // records when the event was created.
        _created = Clock.now();
        _message = message;
    }

    /**
     * The date goes through JsonDateToWCFStringSerializer instead of Jackson's default DateTime
     * output.
     */
    @JsonProperty("Created")
    @JsonSerialize(using = JsonDateToWCFStringSerializer.class)
    public DateTime getCreated() {
        return _created;
    }

    @JsonProperty("Message")
    public String getMessage() {
        return _message;
    }

}
