/*
 * Groups three sizes of one Instagram image: low resolution, standard resolution and thumbnail.
 * Each size is an InstagramImage that stays null until it is set. InstagramItem holds this object
 * as its images.
 */
package com.torsara.sdk.model.social.instagram;

public class InstagramImages 
{
	private InstagramImage lowResolution;
	private InstagramImage standardResolution;
	private InstagramImage thumbnail;
	
	public InstagramImage getLowResolution() 
	{
		return lowResolution;
	}
	
	public void setLowResolution(InstagramImage lowResolution) 
	{
		this.lowResolution = lowResolution;		
	}
	
	public InstagramImage getStandardResolution() 
	{
		return standardResolution;
	}
	
	public void setStandardResolution(InstagramImage standardResolution) 
	{
		this.standardResolution = standardResolution;		
	}
	
	public InstagramImage getThumbnail() 
	{
		return thumbnail;
	}
	
	public void setThumbnail(InstagramImage thumbnail) 
	{
		this.thumbnail = thumbnail;		
	}
	
	
}
