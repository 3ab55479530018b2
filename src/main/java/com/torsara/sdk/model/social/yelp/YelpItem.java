/*
 * Models one Yelp review as a social item tagged as Yelp: rating, review count, review text,
 * reviewer, and the venue's id and name. Each getter carries its JSON key except the reviewer's,
 * whose key User is on the setter, and Jackson joins each getter and setter pair into one
 * property.
 */
package com.torsara.sdk.model.social.yelp;

import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Yelp review item.
 */
public class YelpItem extends SocialItem {
	/**
	 * The network is fixed at construction, so every instance is tagged as Yelp before any field
	 * is read.
	 */
	public YelpItem() {
		super(SocialNetwork.Yelp);
	}
	
	@JsonProperty("Rating")
	public int getRating() {
		return _rating;
	}
	
	public void setRating(int rating) {
		_rating = rating;
	}

	@JsonProperty("ReviewCount")
	public int getReviewCount() {
		return _reviewCount;
	}

	public void setReviewCount(int reviewCount) {
		_reviewCount = reviewCount;
	}

	@JsonProperty("ReviewText")
	public String getReviewText() {
		return _reviewText;
	}

	public void setReviewText(String reviewText) {
		_reviewText = reviewText;
	}

	public YelpUser getUser() {
		return _user;
	}

	@JsonProperty("User")
	public void setUser(YelpUser user) {
		_user = user;
	}

	@JsonProperty("YelpVenueId")
	public String getYelpVenueId() {
		return _yelpVenueId;
	}

	public void setYelpVenueId(String yelpVenueId) {
		_yelpVenueId = yelpVenueId;
	}

	@JsonProperty("VenueName")
	public String getVenueName() {
		return _venueName;
	}

	public void setVenueName(String venueName) {
		_venueName = venueName;
	}

	/**
	 * Rating and review count are ints that stay 0 when the JSON leaves them out.
	 */
	private int _rating;
	private int _reviewCount;
	private String _reviewText;
	private YelpUser _user;
	private String _yelpVenueId;
	private String _venueName;
}
