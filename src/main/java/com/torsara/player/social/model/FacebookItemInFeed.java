/*
 * Holds a Facebook post as it is kept in a player feed. It is filled from a ServerFacebookItem and
 * turned back into an SDK FacebookItem. copyFrom lets the base class copy the shared fields first,
 * then copies the Facebook fields and finds the page link by matching the server item's page id
 * against the feed's page definitions. createSocialItem supplies an empty FacebookItem, and copyTo
 * fills such an item from this object's state, including the image path kept by the base class.
 * The getters and setters carry Jackson names, so the feed entry can be written to JSON and read
 * back.
 */
package com.torsara.player.social.model;

import com.torsara.sdk.model.social.FacebookPageDef;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.facebook.FacebookItem;
import com.torsara.sdk.model.social.facebook.FacebookUser;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FacebookItemInFeed extends SocialItemInFeed {

    public FacebookItemInFeed()     {
        super(SocialNetwork.Facebook);
    }

    private int _likeCount;

    @JsonProperty("LikeCount")
    public int getLikeCount() {
        return _likeCount;
    }

    public void setLikeCount(int likeCount) {
        _likeCount = likeCount;
     }

    /**
     * Holds the post text. The server item reads it from the JSON key Text, while this class
     * writes and reads it under Message.
     */
    private String _text;

    @JsonProperty("Message")
    public String getMessage() {
        return _text;
    }

    public void setMessage(String message) {
        _text = message;
    }

    private String _picture;

    @JsonProperty("Picture")
    public String getPicture() {
        return _picture;
    }

    public void setPicture(String picture) {
        _picture = picture;
    }

    private String _videoUrl;

    @JsonProperty("VideoUrl")
    public String getVideoUrl() {
        return _videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        _videoUrl = videoUrl;
    }

    private String _postId;

    @JsonProperty("PostId")
    public String getPostId() {
        return _postId;
    }

    public void setPostId(String postId) {
        _postId = postId;
    }

    private String _postType;

    @JsonProperty("PostType")
    public String getPostType() {
        return _postType;
    }

    public void setPostType(String postType) {
        _postType = postType;
    }

    private FacebookUser _user;

    public FacebookUser getUser() {
        return _user;
    }

    /**
     * The annotation on the setter names the property for Jackson, so the user is read and written
     * under FacebookUser even though the getter has no annotation.
     */
    @JsonProperty("FacebookUser")
    public void setUser(FacebookUser user) {
        _user = user;
    }

    private String _pageLink;

    public String getPageLink() {
        return _pageLink;
    }

    @JsonProperty("PageLink")
    public void setPageLink(String pageLink) {
        _pageLink = pageLink;
    }

    @Override
    public void copyFrom(ServerSocialItem socialItem, SocialFeedDefinition feed, boolean isAssetFeed) {
        super.copyFrom(socialItem, feed, isAssetFeed);

        ServerFacebookItem facebookItem = (ServerFacebookItem)socialItem;
        _likeCount = facebookItem.getLikeCount();
        _text = facebookItem.getMessage();
        _picture = facebookItem.getPicture();
        _videoUrl = facebookItem.getVideoUrl();
        _postId = facebookItem.getPostId();
        _postType = facebookItem.getPostType();
        _user = facebookItem.getUser();

        // A null page id leaves _pageLink as it was. Otherwise the first page definition whose
        // PageId equals it wins, and if none matches, _pageLink is also left unchanged.
        String pageId = facebookItem.getPageId();
        if (pageId != null) {
            for(FacebookPageDef def : feed.getPages()) {
                if (pageId.equals(def.PageId)) {
                    _pageLink = def.PageLink;
                    break;
                }
            }
        }
    }

    @Override
    public SocialItem createSocialItem() {
        return new FacebookItem();
    }

    @Override
    public void copyTo(SocialItem item) {
        super.copyTo(item);

        // The cast needs a FacebookItem, which is what createSocialItem returns.
        FacebookItem facebookItem = (FacebookItem)item;
        facebookItem.setLikeCount(_likeCount);
        facebookItem.setMessage(_text);
        facebookItem.setPicture(_picture);
        facebookItem.setVideoUrl(_videoUrl);
        facebookItem.setPostId(_postId);
        facebookItem.setPostType(_postType);
        facebookItem.setUser(_user);
        facebookItem.setImageLocalPath(getImageLocalPath());
    }
}
