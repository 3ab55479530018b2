/*
 * Holds one Foursquare check-in, with its user, venue and ids, and the constructor tags it with
 * SocialNetwork.Foursquare. JsonIgnoreProperties skips the listed keys in both casings.
 * getUserName and toString build display strings from the user and venue. getUserName needs the
 * user to be set first, while toString shows a missing user or venue as text.
 */
package com.torsara.sdk.model.social.foursquare;

import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(value = {"userImage", "UserImage",
                               "checkinMessage", "CheckinMessage",
                               "displayLocationText", "DisplayLocationText"})
public class FoursquareItem extends SocialItem
{
	private String _foursquareUserId; // the unique id issued to FourSquare users
	private String _foursquareVenueId; // the unique id issued to FourSquare venues
	private String _torsaraVenueId;
	private FoursquareUser _user;
	private FoursquareVenue _foursquareVenue;
	private boolean _isMayor;
	
	public FoursquareItem()
	{
		super(SocialNetwork.Foursquare);
	}
	
	public void setIsMayor(boolean isMayor)
	{
		this._isMayor = isMayor;
	}
	
	public boolean getIsMayor() 
	{
		return _isMayor;
	}

	// Builds a display name from the user's first and last names. A mayor gets "Mayor first last"
	// at full length. Other users get the first name, plus the last name when it is not null, and
	// the result is then shortened.
	public String getUserName()
	{

		String possibleUserName = _user.getFirstName();

		if (_isMayor)
		{
			possibleUserName = "Mayor " + possibleUserName + " " + _user.getLastName();
		}
		else
		{
			if (_user.getLastName() != null)
			{
				possibleUserName = possibleUserName + " " + _user.getLastName();
			}

			// Names longer than 15 characters keep their first 12 characters and gain "...". For
			// example, "Alexandra Montgomery" (20 characters) becomes "Alexandra Mo...", and a
			// 15-character name is left as it is.
			possibleUserName = (possibleUserName.length() > 15 ? possibleUserName.substring(0, 12) + "..." : possibleUserName);
		}

		return possibleUserName;
	}

	public String getFoursquareUserId() 
	{
		return _foursquareUserId;
	}

	public void setFoursquareUserId(String _foursquareUserId) 
	{
		this._foursquareUserId = _foursquareUserId;
	}

	public String getFoursquareVenueId() 
	{
		return _foursquareVenueId;
	}

	public void setFoursquareVenueId(String _foursquareVenueId) 
	{
		this._foursquareVenueId = _foursquareVenueId;
	}

	public String getTorsaraVenueId() 
	{
		return _torsaraVenueId;
	}

	public void setTorsaraVenueId(String torsaraVenueId) 
	{
		this._torsaraVenueId = torsaraVenueId;
	}
	
	public FoursquareUser getUser() 
	{
		return _user;
	}

    @JsonProperty("FoursquareUser")
    public void setUser(FoursquareUser user)
    {
        this._user = user;
    }

	public FoursquareVenue getFoursquareVenue() 
	{
		return _foursquareVenue;
	}

	public void setFoursquareVenue(FoursquareVenue foursquareVenue) 
	{
		this._foursquareVenue = foursquareVenue;
	}
	
	@Override
	public String toString()
	{
		// Any exception while reading the user or venue falls back to the id-only form in the
		// catch block.
		try
		{
			String userFirstName = "null";
			String userLastName = "null";
			String foursquareVenueName = "null";
			
			if (_user != null)
			{
				userFirstName = _user.getFirstName();
			}
			
			if (_user != null)
			{
				userLastName = _user.getLastName();
			}
			
			if (_foursquareVenue != null)
			{
				foursquareVenueName = _foursquareVenue.getVenueName();
			}
			
			// A missing user or venue appears as the literal word null in the message, for example
			// "checked in at null".
			return "Foursquare Item: " + getId() + " " + userFirstName + " " + userLastName + " checked in at " + foursquareVenueName;
		}
		catch (Exception ex)
		{
			return "Foursquare Item: " + getId();
		}
	}
}
