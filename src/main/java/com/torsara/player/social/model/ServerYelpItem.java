/*
 * Receives a Yelp review from the server as JSON. On top of the shared base fields it carries the
 * rating, review count and review text, the reviewing user, and the venue id and name. Each value
 * is a plain property whose JSON key is set by @JsonProperty on one of its accessors. For the
 * user, the annotation sits on the setter, and it still names the property User in both
 * directions.
 */
package com.torsara.player.social.model;

import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.yelp.YelpUser;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerYelpItem extends ServerSocialItem {

    public ServerYelpItem() {
        super(SocialNetwork.Yelp);
    }

    private int _rating;

    @JsonProperty("Rating")
    public int getRating() {
        return _rating;
    }

    public void setRating(int rating) {
        _rating = rating;
    }

    private int _reviewCount;

    @JsonProperty("ReviewCount")
    public int getReviewCount() {
        return _reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        _reviewCount = reviewCount;
    }

    private String _reviewText;

    @JsonProperty("ReviewText")
    public String getReviewText() {
        return _reviewText;
    }

    public void setReviewText(String reviewText) {
        _reviewText = reviewText;
    }

    private YelpUser _user;

    public YelpUser getUser() {
        return _user;
    }

    @JsonProperty("User")
    public void setUser(YelpUser user) {
        _user = user;
    }

    private String _yelpVenueId;

    @JsonProperty("YelpVenueId")
    public String getYelpVenueId() {
        return _yelpVenueId;
    }

    public void setYelpVenueId(String yelpVenueId) {
        _yelpVenueId = yelpVenueId;
    }

    private String _venueName;

    @JsonProperty("VenueName")
    public String getVenueName() {
        return _venueName;
    }

    public void setVenueName(String venueName) {
        _venueName = venueName;
    }
}
