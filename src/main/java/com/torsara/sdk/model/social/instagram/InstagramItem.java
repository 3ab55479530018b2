/*
 * Holds one Instagram post, and the constructor tags it with SocialNetwork.Instagram. The creation
 * time is stored as whole seconds since the epoch and is turned into a DateTime when requested.
 * The caption is created empty on first read if none was set. JsonIgnoreProperties skips the
 * image, thumbnail, user-image and createdTime keys in both casings, so the time travels only as
 * the seconds value.
 */
package com.torsara.sdk.model.social.instagram;

import com.torsara.sdk.model.social.ImageItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

@JsonIgnoreProperties(value = {"instagramImage", "instagramThumbnail", "instagramUserImage",
                               "InstagramImage", "InstagramThumbnail", "InstagramUserImage",
                               "createdTime", "CreatedTime"})
public class InstagramItem extends ImageItem
{
	private InstagramCaption _caption;
	private long _createdTimeTicks;
	private String _geographyId;
	private InstagramImages _images;
	private String _link;
	private InstagramUser _user;
	private InstagramVideos _videos;
	private String _postType;
	
	public InstagramItem()
	{
		super(SocialNetwork.Instagram);
	}

	// Lazily creates a caption with empty text and the current user, so this method, and toString
	// through it, never return a null caption.
	public InstagramCaption getCaption() 
	{
		if (_caption == null)
		{
			_caption = new InstagramCaption();
			_caption.setText("");
			_caption.setUser(this.getUser());
		}

		return _caption;
	}

	public void setCaption(InstagramCaption caption) 
	{
		this._caption = caption;
	}

	public long getCreatedTimeTicks() 
	{
		return _createdTimeTicks;
	}

	public void setCreatedTimeTicks(long epochTimeInSeconds)
	{
		this._createdTimeTicks = epochTimeInSeconds;
	}

	@Override
    public DateTime getCreatedTime()
	{
		// Seconds become the milliseconds Joda expects. For example, 1400000000 seconds gives
		// 1400000000000 ms, and the multiplication stays in long arithmetic.
		return new DateTime(_createdTimeTicks * 1000);
	}

	public String getGeographyId() 
	{
		return _geographyId;
	}

	public void setGeographyId(String geographyId) 
	{
		this._geographyId = geographyId;
	}

	public InstagramImages getImages() 
	{
		return _images;
	}

	public void setImages(InstagramImages images)
	{
		this._images = images;
	}

    // The getter and the setter both use the InstagramUser key, so the user is read and written
    // under the same name.
    @JsonProperty("InstagramUser")
	public InstagramUser getUser() 
	{
		return _user;
	}

    @JsonProperty("InstagramUser")
    public void setUser(InstagramUser user)
    {
        this._user = user;
    }

    @JsonProperty("Videos")
    public InstagramVideos getVideos()
    {
        return _videos;
    }

    public void setVideos(InstagramVideos instagramVideos)
    {
        this._videos = instagramVideos;
    }

    @JsonProperty("PostType")
    public String getPostType()
    {
        return _postType;
    }

    public void setPostType(String type)
    {
        this._postType = type;
    }

    public String getLink() {
        return _link;
    }

    public void setLink(String _link) {
        this._link = _link;
    }

    @Override
	public String toString()
	{
		return "Instagram Item " + getId() + getCaption().getText();
	}
}
