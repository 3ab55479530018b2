/*
 * Receives a Slack message from the server as JSON. On top of the shared base fields it carries
 * the team and channel as id-name pairs, the text, the user, and several lists of media, attached
 * pages and emoji. Each getter carries the JSON key that Jackson uses for its property in both
 * directions, and the matching setter lets Jackson or other code fill it. Lists are stored as the
 * setter receives them, so a key absent from the JSON leaves its field null rather than empty.
 */
package com.torsara.player.social.model;

import com.torsara.sdk.model.KeyValuePair;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.slack.AttachedPage;
import com.torsara.sdk.model.social.slack.IdNamePair;
import com.torsara.sdk.model.social.slack.SlackUser;
import com.torsara.sdk.model.social.slack.Video;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ServerSlackItem extends ServerSocialItem {

    public ServerSlackItem() {
        super(SocialNetwork.Slack);
    }

    private IdNamePair _team;

    @JsonProperty("Team")
    public IdNamePair getTeam() {
        return _team;
    }

    public void setTeam(IdNamePair team) {
        _team = team;
    }

    private IdNamePair _channel;

    @JsonProperty("Channel")
    public IdNamePair getChannel() {
        return _channel;
    }

    public void setChannel(IdNamePair channel) {
        _channel = channel;
    }

    private String _text;

    @JsonProperty("Text")
    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }

    private List<String> _images;

    @JsonProperty("Images")
    public List<String> getImages() {
        return _images;
    }

    public void setImages(List<String> images) {
        _images = images;
    }

    private List<Video> _videos;

    @JsonProperty("Videos")
    public List<Video> getVideos() {
        return _videos;
    }

    public void setVideos(List<Video> videos) {
        _videos = videos;
    }

    private SlackUser _user;

    @JsonProperty("User")
    public SlackUser getUser() {
        return _user;
    }

    public void setUser(SlackUser user) {
        _user = user;
    }

    private List<AttachedPage> _attachedPages;

    @JsonProperty("AttachedPages")
    public List<AttachedPage> getAttachedPages() {
        return _attachedPages;
    }

    public void setAttachedPages(List<AttachedPage> attachedPages) {
        _attachedPages = attachedPages;
    }

    /**
     * Kept as a list of pairs rather than a map, so the order of the emoji entries and any
     * repeated keys survive as they arrived.
     */
    private List<KeyValuePair<String, String>> _emoji;

    @JsonProperty("Emoji")
    public List<KeyValuePair<String, String>> getEmoji() {
        return _emoji;
    }

    public void setEmoji(List<KeyValuePair<String, String>> emoji) {
        _emoji = emoji;
    }
}
