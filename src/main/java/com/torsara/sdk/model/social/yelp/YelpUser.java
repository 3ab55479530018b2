package com.torsara.sdk.model.social.yelp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Yelp reviewer; plain bean, so JSON uses the default property names. Every field may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YelpUser
{
	private String id;
	private String name;
	/**
	 * Binds as "profileImageUrl"; other fields of the JSON answer are ignored.
	 */
	private String profileImageUrl;

	public String getId()
	{
		return id;
	}

	public void setId(String _id)
	{
		this.id = _id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String _name)
	{
		this.name = _name;
	}

	public String getProfileImageUrl()
	{
		return profileImageUrl;
	}

	public void setProfileImageUrl(String _profileImageUrl)
	{
		this.profileImageUrl = _profileImageUrl;
	}
}
