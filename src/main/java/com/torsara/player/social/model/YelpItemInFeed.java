/*
 * Carries a Yelp review inside a feed, adding rating, review count, review text, reviewer and
 * venue to the shared base fields. copyFrom fills these from a ServerYelpItem after the base call.
 * copyTo writes the same values into the YelpItem that createSocialItem supplies to toSocialItem.
 * Each field is read and written in JSON under the capitalized key on one of its accessors.
 */
package com.torsara.player.social.model;

import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.yelp.YelpItem;
import com.torsara.sdk.model.social.yelp.YelpUser;
import com.fasterxml.jackson.annotation.JsonProperty;

public class YelpItemInFeed extends SocialItemInFeed {

	/**
	 * Rating and review count are plain ints, so an item built without values reports 0 for both,
	 * never null.
	 */
	private int _rating;
	private int _reviewCount;
	private String _reviewText;
	private YelpUser _user;
	private String _yelpVenueId;
	private String _venueName;
	
	public YelpItemInFeed() {
		super(SocialNetwork.Yelp);
	}

	@JsonProperty("Rating")
	public int getRating() { return _rating; }
	public void setRating(int rating) { _rating = rating; }

	@JsonProperty("ReviewCount")
	public int getReviewCount() { return _reviewCount; }
	public void setReviewCount(int reviewCount) { _reviewCount = reviewCount; }

	@JsonProperty("ReviewText")
	public String getReviewText() { return _reviewText; }
	public void setReviewText(String reviewText) { _reviewText = reviewText; }

	public YelpUser getUser() { return _user; }
	/**
	 * The User key is declared on the setter here, while the other Yelp fields declare their keys
	 * on the getter.
	 */
	@JsonProperty("User")
	public void setUser(YelpUser user) { _user = user; }

	@JsonProperty("YelpVenueId")
	public String getYelpVenueId() { return _yelpVenueId; }
	public void setYelpVenueId(String yelpVenueId) { _yelpVenueId = yelpVenueId; }
	
	@JsonProperty("VenueName")
	public String getVenueName() { return _venueName; }
	public void setVenueName(String venueName) { _venueName = venueName; }

	@Override
	public void copyFrom(ServerSocialItem item, SocialFeedDefinition feed, boolean isAssetFeed) {
	    super.copyFrom(item, feed, isAssetFeed);
	    // Requires a ServerYelpItem; any other server subtype makes this cast throw
	    // ClassCastException.
	    ServerYelpItem yelpItem = (ServerYelpItem)item;
		_rating = yelpItem.getRating();
		_reviewCount = yelpItem.getReviewCount();
		_reviewText = yelpItem.getReviewText();
		_user = yelpItem.getUser();
		_yelpVenueId = yelpItem.getYelpVenueId();
		_venueName = yelpItem.getVenueName();
	}

	@Override
	public SocialItem createSocialItem() {
		return new YelpItem();
	}

	@Override
	public void copyTo(SocialItem item) {
		super.copyTo(item);
		// The target must be a YelpItem, which holds when it comes from createSocialItem through
		// toSocialItem.
		YelpItem yelpItem = (YelpItem) item;
		yelpItem.setRating(_rating);
		yelpItem.setReviewCount(_reviewCount);
		yelpItem.setReviewText(_reviewText);
		yelpItem.setUser(_user);
		yelpItem.setYelpVenueId(_yelpVenueId);
		yelpItem.setVenueName(_venueName);
	}
}
