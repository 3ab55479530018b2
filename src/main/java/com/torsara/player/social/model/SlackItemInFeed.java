/*
 * Carries a Slack post inside a feed on top of the shared base fields. copyFrom fills the base
 * fields first and then the Slack-specific values from a server item. The inherited toSocialItem
 * gets a fresh SlackItem from createSocialItem, and copyTo passes the same values across into it.
 * Jackson reads and writes each Slack field under the capitalized key named on its getter. The
 * constructor fixes the network to Slack.
 */
package com.torsara.player.social.model;

import com.torsara.sdk.model.KeyValuePair;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.slack.AttachedPage;
import com.torsara.sdk.model.social.slack.IdNamePair;
import com.torsara.sdk.model.social.slack.SlackItem;
import com.torsara.sdk.model.social.slack.SlackUser;
import com.torsara.sdk.model.social.slack.Video;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SlackItemInFeed extends SocialItemInFeed {
	
	private IdNamePair _team;
	private IdNamePair _channel;
	private String _text;
	private List<String> _images;
	private List<Video> _videos;
	private SlackUser _user;
	private List<AttachedPage> _attachedPages;
	private List<KeyValuePair<String, String>> _emoji;

	/**
	 * No-argument constructor, so Jackson can create an instance before it calls the setters; the
	 * base records Slack as the network.
	 */
	public SlackItemInFeed() {
		super(SocialNetwork.Slack);
	}
	
	@JsonProperty("Team")
	public IdNamePair getTeam() { return _team; }
	public void setTeam(IdNamePair team) { _team = team; }

	@JsonProperty("Channel")
	public IdNamePair getChannel() { return _channel; }
	public void setChannel(IdNamePair channel) { _channel = channel; }

	@JsonProperty("Text")
	public String getText() { return _text; }
	public void setText(String text) { _text = text; }

	@JsonProperty("Images")
	public List<String> getImages() { return _images; }
	public void setImages(List<String> images) { _images = images; }

	@JsonProperty("Videos")
	public List<Video> getVideos() { return _videos; }
	public void setVideos(List<Video> videos) { _videos = videos; }

	@JsonProperty("User")
	public SlackUser getUser() { return _user; }
	public void setUser(SlackUser user) { _user = user; }

	@JsonProperty("AttachedPages")
	public List<AttachedPage> getAttachedPages() { return _attachedPages; }
	public void setAttachedPages(List<AttachedPage> attachedPages) { _attachedPages = attachedPages; }
	
	@JsonProperty("Emoji")
	public List<KeyValuePair<String, String>> getEmoji() { return _emoji; }
	public void setEmoji(List<KeyValuePair<String, String>> emoji) { _emoji = emoji; }

	@Override
	public void copyFrom(ServerSocialItem item, SocialFeedDefinition feed, boolean isAssetFeed) {
	    super.copyFrom(item, feed, isAssetFeed);
	    // The caller must pass a ServerSlackItem, or this cast throws ClassCastException; the base
	    // fields were already set by the super call above.
	    ServerSlackItem slackItem = (ServerSlackItem)item;
		_team = slackItem.getTeam();
		_channel = slackItem.getChannel();
		_text = slackItem.getText();
		_images = slackItem.getImages();
		_videos = slackItem.getVideos();
		_user = slackItem.getUser();
		_attachedPages = slackItem.getAttachedPages();
		_emoji = slackItem.getEmoji();
	}

	@Override
	public SocialItem createSocialItem() {
		// Called by the base toSocialItem, which then fills the returned item through copyTo.
		return new SlackItem();
	}

	@Override
	public void copyTo(SocialItem item) {
		super.copyTo(item);
		// The target must be a SlackItem, which holds when it comes from createSocialItem through
		// toSocialItem; any other SocialItem makes this cast throw.
		SlackItem slackItem = (SlackItem) item;
		slackItem.setTeam(_team);
		slackItem.setChannel(_channel);
		slackItem.setText(_text);
		slackItem.setImages(_images);
		slackItem.setVideos(_videos);
		slackItem.setUser(_user);
		slackItem.setAttachedPages(_attachedPages);
		slackItem.setEmoji(_emoji);
	}

}
