/*
 * Identifies the author of a Slack message by id, name and photo, each mapped to a capitalised
 * JSON key. SlackItem holds one of these under User.
 */
package com.torsara.sdk.model.social.slack;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SlackUser
{
    private String _id;
    private String _name;
    private String _photo;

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

    @JsonProperty("Photo")
    public String getPhoto() {
        return _photo;
    }

    public void setPhoto(String photo) {
        this._photo = photo;
    }
}
