/*
 * Describes a video shared in Slack by its URL and thumbnail, both strings mapped to the Url and
 * Thumbnail keys. SlackItem and AttachedPage both use it.
 */
package com.torsara.sdk.model.social.slack;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Video
{
    private String _url;
    private String _thumbnail;

    @JsonProperty("Url")
    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    @JsonProperty("Thumbnail")
    public String getThumbnail() {
        return _thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this._thumbnail = thumbnail;
    }
}
