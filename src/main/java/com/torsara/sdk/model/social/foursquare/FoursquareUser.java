/*
 * Plain bean for a Foursquare user's profile: id, first and last name, photo, gender, home city
 * and relationship. It has no JSON annotations, so each getter and setter pair defines a lowercase
 * property name such as firstName or homeCity. FoursquareItem reads only the first and last names,
 * for its display strings.
 */
package com.torsara.sdk.model.social.foursquare;

public class FoursquareUser 
{
	private String id;
	private String firstName;
	private String lastName;
	private String photo;
	private String gender;
	private String homeCity;
	private String relationship;
	
	public String getId() 
	{
		return id;
	}

	public void setId(String _id) 
	{
		this.id = _id;
	}

	public String getFirstName() 
	{
		return firstName;
	}

	public void setFirstName(String _firstName)
	{
		this.firstName = _firstName;
	}

	public String getLastName() 
	{
		return lastName;
	}

	public void setLastName(String _lastName)
	{
		this.lastName = _lastName;
	}

	public String getPhoto() 
	{
		return photo;
	}

	public void setPhoto(String _photo) 
	{
		this.photo = _photo;
	}

	public String getGender() 
	{
		return gender;
	}

	public void setGender(String _gender) 
	{
		this.gender = _gender;
	}

	public String getHomeCity() 
	{
		return homeCity;
	}

	public void setHomeCity(String _homeCity) 
	{
		this.homeCity = _homeCity;
	}

	public String getRelationship() 
	{
		return relationship;
	}

	public void setRelationship(String _relationship) 
	{
		this.relationship = _relationship;
	}
	
	
}
