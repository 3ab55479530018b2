/*
 * Holds a Twitter account profile: id and names, counts of friends, statuses, following, followers
 * and lists, locale fields, profile image URLs, description, link, verified flag and creation
 * date. Unlike the item and media models it has no @JsonProperty keys, so property names come from
 * the accessor names and the mapper's naming setup. Only the creation date is converted by hand,
 * through the serializer and deserializer pair that exchange it as a /Date(ms)/ string.
 */
package com.torsara.sdk.model.social.twitter;

import com.torsara.sdk.util.json.JsonDateFromWCFStringDeserializer;
import com.torsara.sdk.util.json.JsonDateToWCFStringSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.joda.time.DateTime;

public class TwitterUser
{
	public String getUserId()
	{
		return userId;
	}
	public void setUserId(String _userId)
	{
		this.userId = _userId;
	}

	public String getDisplayName()
	{
		return displayName;
	}
	public void setDisplayName(String _displayName)
	{
		this.displayName = _displayName;
	}

	public String getFullName()
	{
		return fullName;
	}
	public void setFullName(String _fullName)
	{
		this.fullName = _fullName;
	}

	/**
	 * The count fields are primitives, so a key missing from the JSON leaves the count at 0 rather
	 * than null.
	 */
	public int getFriendsCount()
	{
		return friendsCount;
	}
	public void setFriendsCount(int _friendsCount)
	{
		this.friendsCount = _friendsCount;
	}

	public int getStatusCount()
	{
		return statusCount;
	}
	public void setStatusCount(int _statusCount)
	{
		this.statusCount = _statusCount;
	}

	public int getFollowingCount()
	{
		return followingCount;
	}
	public void setFollowingCount(int _followingCount)
	{
		this.followingCount = _followingCount;
	}

	public int getFollowersCount()
	{
		return followersCount;
	}
	public void setFollowersCount(int _followersCount)
	{
		this.followersCount = _followersCount;
	}

	public int getListedCount()
	{
		return listedCount;
	}
	public void setListedCount(int _listedCount)
	{
		this.listedCount = _listedCount;
	}

	public String getLanguage()
	{
		return language;
	}
	public void setLanguage(String _language)
	{
		this.language = _language;
	}

	public String getTimeZone()
	{
		return timeZone;
	}
	public void setTimeZone(String _timeZone)
	{
		this.timeZone = _timeZone;
	}

	public String getLocation()
	{
		return location;
	}
	public void setLocation(String _location)
	{
		this.location = _location;
	}

	public String getProfileImageHttps()
	{
		return profileImageHttps;
	}
	public void setProfileImageHttps(String _profileImageHttps)
	{
		this.profileImageHttps = _profileImageHttps;
	}

	public String getProfileImageHttp()
	{
		return profileImageHttp;
	}
	public void setProfileImageHttp(String _profileImageHttp)
	{
		this.profileImageHttp = _profileImageHttp;
	}

	public String getDescription()
	{
		return description;
	}
	public void setDescription(String _description)
	{
		this.description = _description;
	}

	public String getUrl()
	{
		return url;
	}
	public void setUrl(String _url)
	{
		this.url = _url;
	}

	/**
	 * Jackson reads an is-prefixed boolean getter as the property verified, which pairs it with
	 * setVerified; the private field's name does not decide the key.
	 */
	public boolean isVerified()
	{
		return isVerified;
	}

	public void setVerified(boolean _verified)
	{
		this.isVerified = _verified;
	}

	/**
	 * Writes the date as a /Date(milliseconds)/ string with no zone offset.
	 */
	@JsonSerialize(using = JsonDateToWCFStringSerializer.class)
	public DateTime getDateCreated()
	{
		return dateCreated;
	}
	/**
	 * Text that cannot be parsed becomes the epoch instead of an error, so a bad value shows up as
	 * a 1970 date and the user is still read.
	 */
	@JsonDeserialize(using = JsonDateFromWCFStringDeserializer.class)
	public void setDateCreated(DateTime _dateCreated)
	{
		this.dateCreated = _dateCreated;
	}

	private String userId;
	private String displayName;
	private String fullName;
	private int friendsCount;
	private int statusCount;
	private int followingCount;
	private int followersCount;
	private int listedCount;
	private String language;
	private String timeZone;
	private String location;
	private String profileImageHttps;
	private String profileImageHttp;
	private String description;
	private String url;
	private boolean isVerified;
	private DateTime dateCreated;

}
