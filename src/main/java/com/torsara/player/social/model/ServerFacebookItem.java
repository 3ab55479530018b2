/*
 * Receives a Facebook post from the server as JSON. Jackson fills the private fields through their
 * @JsonProperty names, so most values need only getters. The post text arrives under the key Text
 * and is exposed through getMessage. PageId is what the feed copy uses to look up the page link.
 * setMessage and setUser let code replace those two values after reading.
 */
package com.torsara.player.social.model;

import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.facebook.FacebookUser;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerFacebookItem extends ServerSocialItem {

    public ServerFacebookItem() {
        super(SocialNetwork.Facebook);
    }

    @JsonProperty("LikeCount")
    private int _likeCount;

    public int getLikeCount() {
        return _likeCount;
    }

    @JsonProperty("Text")
    private String _text;

    public String getMessage() {
        return _text;
    }

    public void setMessage(String message) {
        _text = message;
    }

    @JsonProperty("Picture")
    private String _picture;

    public String getPicture() {
        return _picture;
    }

    @JsonProperty("VideoUrl")
    private String _videoUrl;

    public String getVideoUrl() {
        return _videoUrl;
    }

    @JsonProperty("PostId")
    private String _postId;

    public String getPostId() {
        return _postId;
    }

    @JsonProperty("PostType")
    private String _postType;

    public String getPostType() {
        return _postType;
    }

    @JsonProperty("PageId")
    private String _pageId;

    public String getPageId() {
        return _pageId;
    }

    @JsonProperty("FacebookUser")
    private FacebookUser _user;

    public FacebookUser getUser() {
        return _user;
    }

    public void setUser(FacebookUser user) {
        _user = user;
    }
}
