/*
 * Jackson binds the FeedId property of incoming JSON onto this request and ignores any other
 * properties.
 */
package com.torsara.player.model.social;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialSyncRequest {
    private String _feedId;

    public String getFeedId() { return _feedId; }

    @JsonProperty("FeedId")
    public void setFeedId(String feedId) { _feedId = feedId; }
}
