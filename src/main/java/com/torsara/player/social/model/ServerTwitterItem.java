/*
 * Receives a Twitter post from the server as JSON. On top of the shared base fields it carries the
 * text, the retweet count, the posting user and a media list. The keys userImage and UserImage are
 * ignored, so either may appear in the JSON without a matching property. toString gives a short
 * label made of the id and the text.
 */
package com.torsara.player.social.model;

import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.twitter.TwitterMedia;
import com.torsara.sdk.model.social.twitter.TwitterUser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties({"userImage", "UserImage"})
public class ServerTwitterItem extends ServerSocialItem {

    public ServerTwitterItem() {
        super(SocialNetwork.Twitter);
    }

    private String _text;

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }

    private int _retweetedCount;

    public int getRetweetedCount() {
        return _retweetedCount;
    }

    // The annotation on the setter gives the property its key, RetweetedCount, for both reading
    // and writing.
    @JsonProperty("RetweetedCount")
    public void setRetweetedCount(int retweetedCount) {
        _retweetedCount = retweetedCount;
    }

    private TwitterUser _user;

    public TwitterUser getUser() {
        return _user;
    }

    @JsonProperty("TwitterUser")
    public void setUser(TwitterUser user) {
        _user = user;
    }

    private List<TwitterMedia> _media;

    @JsonProperty("Media")
    public List<TwitterMedia> getMedia() {
        return _media;
    }

    public void setMedia(List<TwitterMedia> media) {
        _media = media;
    }

    @Override
    public String toString() {
        // The text is appended as it is, so an unset text shows as null in the label.
        return "Twitter Item: " + getId() + " " + _text;
    }
}
