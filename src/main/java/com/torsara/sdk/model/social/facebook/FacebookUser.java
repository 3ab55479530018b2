/*
 * Carries a Facebook author's id, name, username and HTTPS profile image link as four independent
 * strings. No member checks, trims or derives anything, so a property missing from the JSON leaves
 * its field null.
 */
package com.torsara.sdk.model.social.facebook;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Facebook author; plain bean, so JSON uses the default property names. Every field may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookUser
{
	private String id;
	private String name;
	private String username;
	/**
	 * Bound to the JSON property profileImageHttps through the names of its getter and setter.
	 */
	private String profileImageHttps;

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

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String _username)
	{
		this.username = _username;
	}

	public String getProfileImageHttps()
	{
		return profileImageHttps;
	}

	public void setProfileImageHttps(String _profileImageHttps)
	{
		this.profileImageHttps = _profileImageHttps;
	}
}
