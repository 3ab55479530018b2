package com.torsara.sdk.model.social.foursquare;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Foursquare venue; plain bean, so JSON uses the default property names. Every field may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FoursquareVenue
{
	private String id;
	/**
	 * Binds as "venueName" from the accessor names; unknown JSON properties are skipped.
	 */
	private String venueName;

	public String getId()
	{
		return id;
	}

	public void setId(String _id)
	{
		this.id = _id;
	}

	public String getVenueName()
	{
		return venueName;
	}

	public void setVenueName(String _venueName)
	{
		this.venueName = _venueName;
	}
}
