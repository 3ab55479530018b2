/*
 * Carries an Instagram author's id, user name, full name and profile picture link as four
 * independent strings that nothing validates. InstagramCaption holds one of these as its author.
 */
package com.torsara.sdk.model.social.instagram;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Instagram author; plain bean, so JSON uses the default property names. Every field may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramUser
{
	private String id;
	/**
	 * The JSON property userName, with a capital N, comes from the getUserName and setUserName
	 * pair.
	 */
	private String userName;
	private String fullName;
	private String profilePicture;

	public String getId()
	{
		return id;
	}

	public void setId(String _id)
	{
		this.id = _id;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String _userName)
	{
		this.userName = _userName;
	}

	public String getFullName()
	{
		return fullName;
	}

	public void setFullName(String _fullName)
	{
		this.fullName = _fullName;
	}

	public String getProfilePicture()
	{
		return profilePicture;
	}

	public void setProfilePicture(String _profilePicture)
	{
		this.profilePicture = _profilePicture;
	}
}
