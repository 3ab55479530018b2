/*
 * Holds the fields common to every social item as it sits in one feed, and defines the two
 * conversions that each network subclass extends. copyFrom pulls values from a server-side item
 * plus the feed definition; subclasses call it first and then read their own fields. toSocialItem
 * asks the subclass for an empty SDK item through createSocialItem and fills it through copyTo,
 * which subclasses also extend by calling super first. Identity rests on the id alone, while
 * ordering follows the creation time.
 */
package com.torsara.player.social.model;

import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.util.json.JsonDateFromWCFStringDeserializer;
import com.torsara.sdk.util.json.JsonDateToWCFStringSerializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import org.joda.time.DateTime;

public abstract class SocialItemInFeed implements Comparable<SocialItemInFeed> {

	private String _id;
	/**
	 * Final and set only by the constructor, so each subclass fixes its network once; there is no
	 * setter for it.
	 */
	private final SocialNetwork _socialNetwork;
	private String _socialItemId;
	private DateTime _createdTime;
	private DateTime _lastSavedTime;
	private int _profanityCount;
	private List<String> _profaneWords;
	private List<SocialItemMatchReason> _matchReasons;
	private String _feedId;
	private boolean _isApproved;
	private String _secondaryText;
	private String _imageLocalPath;
	private String _userImageLocalPath;
	private boolean _isFavorite;

	protected SocialItemInFeed(SocialNetwork socialNetwork) 
	{
		_socialNetwork = socialNetwork;
	}

	public String getId() { return _id; }
	public void setId(String id) { _id = id; }

	public SocialNetwork getSocialNetwork() { return _socialNetwork; }

	public String getSocialItemId() { return _socialItemId; }
	public void setSocialItemId(String socialItemId) { _socialItemId = socialItemId; }

	/**
	 * Created and last-saved times go through a custom serializer and deserializer pair instead of
	 * Jackson's default DateTime handling.
	 */
	@JsonSerialize(using = JsonDateToWCFStringSerializer.class)
	public DateTime getCreatedTime() { return _createdTime; }
	@JsonDeserialize(using = JsonDateFromWCFStringDeserializer.class)
	public void setCreatedTime(DateTime createdTime) { _createdTime = createdTime; }

	@JsonSerialize(using = JsonDateToWCFStringSerializer.class)
	public DateTime getLastSavedTime() { return _lastSavedTime; }
	@JsonDeserialize(using = JsonDateFromWCFStringDeserializer.class)
	public void setLastSavedTime(DateTime lastSavedTime) { _lastSavedTime = lastSavedTime; }

	public int getProfanityCount() { return _profanityCount; }
	public void setProfanityCount(int profanityCount) { _profanityCount = profanityCount; }

	public List<String> getProfaneWords() { return _profaneWords; }
	public void setProfaneWords(List<String> profaneWords) { _profaneWords = profaneWords; }
	
	public List<SocialItemMatchReason> getMatchReasons() { return _matchReasons; }
	public void setMatchReasons(List<SocialItemMatchReason> matchReasons) { _matchReasons = matchReasons; }

	public String getFeedId() { return _feedId; }
	public void setFeedId(String feedId) { _feedId = feedId; }
	
	@JsonProperty("IsApproved")	
	public boolean isApproved() { return _isApproved; }
	public void setIsApproved(boolean isApproved) { _isApproved = isApproved; }

	public String getSecondaryText() { return _secondaryText; }
	public void setSecondaryText(String secondaryText) { _secondaryText = secondaryText; }

	public String getImageLocalPath(){ return _imageLocalPath; }
	public void setImageLocalPath(String imageLocalPath){ _imageLocalPath = imageLocalPath; }

	public String getUserImageLocalPath() { return _userImageLocalPath; }
	public void setUserImageLocalPath(String userImageLocalPath) {_userImageLocalPath = userImageLocalPath; }
	
	@JsonProperty("IsFavorite")
	public boolean isFavorite() { return _isFavorite; }
	public void setIsFavorite(boolean isFavorite) { _isFavorite = isFavorite; }

	public void copyFrom(ServerSocialItem item, SocialFeedDefinition feed, boolean isAssetFeed) {
	    _id = item.getId();
	    _socialItemId = item.getSocialItemId();
	    _createdTime = item.getCreatedTime();
	    _lastSavedTime = item.getLastSaved();
	    _profanityCount = item.getProfanityCount();
	    _profaneWords = item.getProfaneWords();
	    _matchReasons = item.getMatchReasons();
	    _feedId = feed.getId();
	    // Needs _feedId from the line above, since approval depends on the feed this copy belongs
	    // to.
	    _isApproved = computeIsApproved(item, _feedId);
		_secondaryText = item.getSecondaryText();
		_imageLocalPath = item.getImageLocalPath();
		_userImageLocalPath = item.getUserImageLocalPath();
	}

	/**
	 * Approved when the server item is approved outright, or when this feed's id is in its list of
	 * approved feeds. For example, an item that is not approved globally but lists feed "a" is
	 * approved in feed "a" and not in feed "b".
	 */
	private static boolean computeIsApproved(ServerSocialItem item, String feedId) {
		return item.getIsApproved() || item.getApprovedFeedIds().contains(feedId);
	}

	/**
	 * The subclass supplies the concrete item type and copyTo fills it, so a new network needs
	 * both a createSocialItem and a copyTo override.
	 */
	public SocialItem toSocialItem() {
		SocialItem socialItem = createSocialItem();
		copyTo(socialItem);
		return socialItem;
	}
	
	protected abstract SocialItem createSocialItem();
	
	/**
	 * Writes only the shared fields; the image local path, match reasons, feed id and favorite
	 * flag are not set here, and TwitterItemInFeed adds the image path in its own override.
	 */
	protected void copyTo(SocialItem target) {
		target.setId(_id);
		target.setSocialItemId(_socialItemId);
		target.setCreatedTime(_createdTime);
		target.setLastSaved(_lastSavedTime);
		target.setProfanityCount(_profanityCount);
		target.setProfaneWords(_profaneWords);
		target.setIsApproved(_isApproved);

		// The target's allowed flag mirrors the approval computed in copyFrom, so both flags carry
		// the same value.
		target.setIsAllowed(_isApproved);

		target.setSecondaryText(_secondaryText);
		target.setUserImageLocalPath(_userImageLocalPath);
	}
	
	@Override
	public int hashCode() {
		// Hashes only the id, to agree with equals; every item with a null id hashes to 0.
		return _id != null ? _id.hashCode() : 0;
	}
	
	@Override
	public boolean equals(Object other) {
		boolean isEqual = false;
		if(other instanceof SocialItemInFeed){
			String otherId = ((SocialItemInFeed)other).getId();
			// Two items are equal when their ids match, including when both ids are null. Network
			// and contents are not compared, so a Twitter item and a Yelp item with the same id
			// are equal.
			isEqual = otherId != null ? otherId.equals(_id) : _id == null;
		}
		return isEqual;
	}
	
	@Override
	public int compareTo(SocialItemInFeed other) {
		// When either creation time is missing the items compare as 0. Otherwise the earlier
		// creation time sorts first, so a 09:00 item comes before a 10:00 one.
		if(other.getCreatedTime() == null || getCreatedTime() == null) {
			return 0;
		}
		return getCreatedTime().compareTo(other.getCreatedTime());
	}
}
