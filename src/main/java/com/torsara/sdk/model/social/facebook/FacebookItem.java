/*
 * Holds one Facebook post as a JSON-bound bean, and the constructor tags the inherited ImageItem
 * state with SocialNetwork.Facebook. Each getter's JsonProperty gives the capitalised key used for
 * its field. The post text is stored in _text but is exposed under the Message key.
 */
package com.torsara.sdk.model.social.facebook;

import com.torsara.sdk.model.social.ImageItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FacebookItem extends ImageItem
{
	private String _postId;
	private FacebookUser _user;
	/**
	 * Backs getMessage and setMessage, so JSON carries this value as Message rather than text.
	 */
	private String _text;
	private int _likeCount;
	private String _picture;
	private String _videoUrl;
	private String _postType;
	
	public FacebookItem()
	{
		super(SocialNetwork.Facebook);
	}

	@JsonProperty("LikeCount")
	public int getLikeCount() {
		return _likeCount;
	}

	public void setLikeCount(int likeCount) {
		this._likeCount = likeCount;
	}

	@JsonProperty("Message")
	public String getMessage() {
		return _text;
	}

	public void setMessage(String message) {
		this._text = message;
	}

	@JsonProperty("Picture")
	public String getPicture() {
		return _picture;
	}

	public void setPicture(String pictureUrl) {
		this._picture = pictureUrl;
	}

	@JsonProperty("VideoUrl")
	public String getVideoUrl() {
		return _videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this._videoUrl = videoUrl;
	}

	@JsonProperty("PostId")
	public String getPostId() {
		return _postId;
	}

	public void setPostId(String postId) {
		this._postId = postId;
	}

	@JsonProperty("PostType")
	public String getPostType() {
		return _postType;
	}

	public void setPostType(String postType) {
		this._postType = postType;
	}

	public FacebookUser getUser() {
		return _user;
	}

    /**
     * Only the setter carries the name, so incoming JSON must use the FacebookUser key to fill
     * this field.
     */
    @JsonProperty("FacebookUser")
	public void setUser(FacebookUser user) {
		this._user = user;
	}
}
