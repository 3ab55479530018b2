/*
 * Receives an Instagram post from the server as JSON and is the source that
 * InstagramItemInFeed.copyFrom reads. The creation time arrives as a count of seconds and is
 * turned into a DateTime on demand, replacing the base class getter, which reads a stored date
 * instead. JSON under the key CreatedTime is skipped. The remaining fields are plain properties,
 * some with @JsonProperty names on their accessors.
 */
package com.torsara.player.social.model;

import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.instagram.InstagramCaption;
import com.torsara.sdk.model.social.instagram.InstagramImages;
import com.torsara.sdk.model.social.instagram.InstagramUser;
import com.torsara.sdk.model.social.instagram.InstagramVideos;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

@JsonIgnoreProperties({"CreatedTime"})
public class ServerInstagramItem extends ServerSocialItem {

    public ServerInstagramItem() {
        super(SocialNetwork.Instagram);
    }

    private InstagramCaption _caption;

    // Never returns null. A missing caption is replaced, once, with one holding empty text and the
    // user set at that moment, so callers can read its text without a null check.
    public InstagramCaption getCaption() {
        if (_caption == null) {
            _caption = new InstagramCaption();
            _caption.setText("");
            _caption.setUser(getUser());
        }

        return _caption;
    }

    public void setCaption(InstagramCaption caption) {
        _caption = caption;
    }

    private long _createdTimeTicks;

    public long getCreatedTimeTicks() {
        return _createdTimeTicks;
    }

    public void setCreatedTimeTicks(long createdTimeTicks) {
        _createdTimeTicks = createdTimeTicks;
    }

    private String _geographyId;

    public String getGeographyId() {
        return _geographyId;
    }

    public void setGeographyId(String geographyId) {
        _geographyId = geographyId;
    }

    private InstagramImages _images;

    public InstagramImages getImages() {
        return _images;
    }

    public void setImages(InstagramImages images) {
        _images = images;
    }

    private InstagramUser _user;

    // The same key is placed on both accessors, so reading and writing agree on InstagramUser.
    @JsonProperty("InstagramUser")
    public InstagramUser getUser() {
        return _user;
    }

    @JsonProperty("InstagramUser")
    public void setUser(InstagramUser user) {
        _user = user;
    }

    private InstagramVideos _videos;

    @JsonProperty("Videos")
    public InstagramVideos getVideos() {
        return _videos;
    }

    public void setVideos(InstagramVideos videos) {
        _videos = videos;
    }

    private String _postType;

    @JsonProperty("PostType")
    public String getPostType() {
        return _postType;
    }

    public void setPostType(String postType) {
        _postType = postType;
    }

    private String _link;

    public String getLink() {
        return _link;
    }

    public void setLink(String _link) {
        this._link = _link;
    }

    @Override
    public DateTime getCreatedTime() {
        // Converts the seconds count to the milliseconds Joda expects: 60 gives 60000 ms after the
        // epoch, and an unset count of 0 gives the epoch itself.
        return new DateTime(_createdTimeTicks * 1000);
    }
}
