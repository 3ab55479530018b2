/*
 * Holds one tweet as a Jackson-bound model: its text, retweet count, author and media entities,
 * tagged as Twitter through the superclass constructor. The keys RetweetedCount, TwitterUser and
 * Media are set on one accessor each, and Jackson joins getter and setter into one property, so
 * each key serves both reading and writing.
 */
package com.torsara.sdk.model.social.twitter;

import com.torsara.sdk.model.social.ImageItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TwitterItem extends ImageItem
{
	/**
	 * Constructor.
	 */
	public TwitterItem()
	{
		super(SocialNetwork.Twitter);
	}
	
	public String getText()
	{
		return _text;
	}
	
	public void setText(String text)
	{
		_text = text;
	}

	public int getRetweetedCount()
	{
		return _retweetedCount;
	}

	@JsonProperty("RetweetedCount")
	public void setRetweetedCount(int retweetedCount)
	{
		_retweetedCount = retweetedCount;
	}

	public TwitterUser getUser()
	{
		return _user;
	}

	@JsonProperty("TwitterUser")
	public void setUser(TwitterUser user)
	{
		_user = user;
	}

	@JsonProperty("Media")
	public List<TwitterMedia> getMedia()
	{
		return _media;
	}

	public void setMedia(List<TwitterMedia> media)
	{
		_media = media;
	}
	
	private String _text;
	private int _retweetedCount;
	private List<TwitterMedia> _media;
	private TwitterUser _user;
}
