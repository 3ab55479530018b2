package com.torsara.sdk.model.social.instagram;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Instagram caption text with its author; plain bean with default JSON property names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramCaption
{
	private String text;
	/**
	 * Binds a nested object as InstagramUser; a missing "user" leaves this null.
	 */
	private InstagramUser user;

	public String getText()
	{
		return text;
	}

	public void setText(String _text)
	{
		this.text = _text;
	}

	public InstagramUser getUser()
	{
		return user;
	}

	public void setUser(InstagramUser _user)
	{
		this.user = _user;
	}
}
