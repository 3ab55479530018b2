/*
 * Carries a Twitter post inside a feed, adding text, retweet count, user and media to the shared
 * base fields. copyFrom reads these from a ServerTwitterItem after the base fields are set. copyTo
 * writes them into a TwitterItem, which also receives the image local path that the base copyTo
 * does not set.
 */
package com.torsara.player.social.model;

import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.twitter.TwitterItem;
import com.torsara.sdk.model.social.twitter.TwitterMedia;
import com.torsara.sdk.model.social.twitter.TwitterUser;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TwitterItemInFeed extends SocialItemInFeed {

	private String _text;
	private int _retweetedCount;
    private TwitterUser _user;
    private List<TwitterMedia> _media;
    
	public TwitterItemInFeed() {
		super(SocialNetwork.Twitter);
	}

	public String getText() { return _text; }
	public void setText(String text) { _text = text; }

	public int getRetweetedCount() { return _retweetedCount; }
	/**
	 * Declared on the setter, so the JSON key RetweetedCount maps onto this field.
	 */
	@JsonProperty("RetweetedCount")
	public void setRetweetedCount(int retweetedCount) { _retweetedCount = retweetedCount; }

	public TwitterUser getUser() { return _user; }
    /**
     * The JSON key for the user is TwitterUser, not User.
     */
    @JsonProperty("TwitterUser")
	public void setUser(TwitterUser user) { _user = user; }

	@JsonProperty("Media")
	public List<TwitterMedia> getMedia() { return _media; }
	public void setMedia(List<TwitterMedia> media) { _media = media; }

	@Override
	public void copyFrom(ServerSocialItem item, SocialFeedDefinition feed, boolean isAssetFeed) {
	    super.copyFrom(item, feed, isAssetFeed);
	    // The server item must be a ServerTwitterItem, or this cast throws ClassCastException.
	    ServerTwitterItem twitterItem = (ServerTwitterItem)item;
		_text = twitterItem.getText();
	    _retweetedCount = twitterItem.getRetweetedCount();
	    _user = twitterItem.getUser();
		_media = twitterItem.getMedia();
	}

	@Override
	protected SocialItem createSocialItem() {
		return new TwitterItem();
	}

	@Override
	protected void copyTo(SocialItem item) {
		super.copyTo(item);
		TwitterItem twitterItem = (TwitterItem) item;
		twitterItem.setText(_text);
	    twitterItem.setRetweetedCount(_retweetedCount);
	    twitterItem.setUser(_user);
	    twitterItem.setMedia(_media);
	    // Read through the base getter, because the base copyTo does not pass the image path on.
	    twitterItem.setImageLocalPath(getImageLocalPath());
	}
}
