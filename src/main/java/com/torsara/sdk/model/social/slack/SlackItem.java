/*
 * Holds one Slack message, and the constructor tags it with SocialNetwork.Slack. It carries the
 * team and channel as IdNamePair values, the author, the text, and lists of images, videos,
 * attached pages and emoji. Each getter maps its field to a capitalised JSON key. The lists start
 * null and are stored as given, so callers must check them before iterating.
 */
package com.torsara.sdk.model.social.slack;

import com.torsara.sdk.model.KeyValuePair;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SlackItem extends SocialItem
{
    private IdNamePair _team;
    private IdNamePair _channel;
    private String _text;
    /**
     * Images are plain strings, whereas videos use the Video type, which has a URL and a
     * thumbnail.
     */
    private List<String> _images;
    private List<Video> _videos;
    /**
     * The author, as a SlackUser with an id, a name and a photo.
     */
    private SlackUser _user;
    private List<AttachedPage> _attachedPages;
    /**
     * Each emoji entry pairs two strings through KeyValuePair.
     */
    private List<KeyValuePair<String, String>> _emoji;

    public SlackItem() {
        super(SocialNetwork.Slack);
    }

    @JsonProperty("Team")
    public IdNamePair getTeam() {
        return _team;
    }

    public void setTeam(IdNamePair team) {
        this._team = team;
    }

    @JsonProperty("Channel")
    public IdNamePair getChannel() {
        return _channel;
    }

    public void setChannel(IdNamePair channel) {
        this._channel = channel;
    }

    @JsonProperty("Text")
    public String getText() {
        return _text;
    }

    public void setText(String text) {
        this._text = text;
    }

    @JsonProperty("Images")
    public List<String> getImages() {
        return _images;
    }

    public void setImages(List<String> images) {
        this._images = images;
    }

    @JsonProperty("Videos")
    public List<Video> getVideos() {
        return _videos;
    }

    public void setVideos(List<Video> videos) {
        this._videos = videos;
    }

    @JsonProperty("User")
    public SlackUser getUser() {
        return _user;
    }

    public void setUser(SlackUser user) {
        this._user = user;
    }

    @JsonProperty("AttachedPages")
    public List<AttachedPage> getAttachedPages() {
        return _attachedPages;
    }

    public void setAttachedPages(List<AttachedPage> attachedPages) {
        this._attachedPages = attachedPages;
    }

    @JsonProperty("Emoji")
    public List<KeyValuePair<String, String>> getEmoji() {
        return _emoji;
    }

    public void setEmoji(List<KeyValuePair<String, String>> emoji) {
        this._emoji = emoji;
    }
}
