/*
 * Holds an Instagram post as it is kept in a player feed. It is filled from a ServerInstagramItem
 * and turned back into an SDK InstagramItem. copyFrom runs the base copy first and takes the
 * server item's caption. For feeds that are not asset feeds it shortens the caption text to a
 * fixed length and adds an ellipsis, then copies the remaining fields. The creation time is stored
 * as a count of seconds, and getCreatedTime converts it on each call. copyTo fills an
 * InstagramItem from this state, including the image path kept by the base class.
 */
package com.torsara.player.social.model;

import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.instagram.InstagramCaption;
import com.torsara.sdk.model.social.instagram.InstagramImages;
import com.torsara.sdk.model.social.instagram.InstagramItem;
import com.torsara.sdk.model.social.instagram.InstagramUser;
import com.torsara.sdk.model.social.instagram.InstagramVideos;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

/**
 * JSON under the key CreatedTime is skipped, so the creation time travels only as the seconds
 * count.
 */
@JsonIgnoreProperties({"CreatedTime"})
public class InstagramItemInFeed extends SocialItemInFeed {

    // The longest caption, in characters, kept for non-asset feeds before the ellipsis is added.
    private static int MaxNativeTextSize = 140;

    public InstagramItemInFeed() {
        super(SocialNetwork.Instagram);
    }

    private InstagramCaption _caption;

    // Never returns null. When no caption is set, it creates one with empty text and the current
    // user, and keeps it for later calls.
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
        // Joda's DateTime(long) takes milliseconds, so the stored value counts seconds: 1500
        // becomes 1500000 ms after the epoch.
        return new DateTime(_createdTimeTicks * 1000);
    }

    @Override
    public void copyFrom(ServerSocialItem socialPost, SocialFeedDefinition feed, boolean isAssetFeed) {
        super.copyFrom(socialPost, feed, isAssetFeed);

        ServerInstagramItem instagramItem = (ServerInstagramItem)socialPost;
        // This is the server item's own caption object, and it is never null because that getter
        // creates an empty one. Shortening its text below therefore changes the server item's
        // caption too.
        _caption = instagramItem.getCaption();

        if (!isAssetFeed) {
            String text = _caption.getText();

            // Example: a 200-character caption keeps its first 140 characters plus three dots, 143
            // in all. A caption of exactly 140 characters is left as it is.
            if (text.length() > MaxNativeTextSize) {
                String textAbbreviated = text.substring(0, MaxNativeTextSize);
                textAbbreviated += "...";
                _caption.setText(textAbbreviated);
            }
        }

        _createdTimeTicks = instagramItem.getCreatedTimeTicks();
        _geographyId = instagramItem.getGeographyId();
        _images = instagramItem.getImages();
        _user = instagramItem.getUser();
        _videos = instagramItem.getVideos();
        _postType = instagramItem.getPostType();
        _link = instagramItem.getLink();
    }

    @Override
    protected SocialItem createSocialItem() {
        return new InstagramItem();
    }

    @Override
    protected void copyTo(SocialItem item) {
        super.copyTo(item);

        InstagramItem instagramItem = (InstagramItem)item;
        instagramItem.setCaption(_caption);
        // Goes through the getter rather than the field, so an override of getCreatedTimeTicks
        // would decide the copied value.
        instagramItem.setCreatedTimeTicks(getCreatedTimeTicks());
        instagramItem.setGeographyId(_geographyId);
        instagramItem.setImages(_images);
        instagramItem.setUser(_user);
        instagramItem.setVideos(_videos);
        instagramItem.setPostType(_postType);
        instagramItem.setLink(_link);
        instagramItem.setImageLocalPath(getImageLocalPath());
    }
}
