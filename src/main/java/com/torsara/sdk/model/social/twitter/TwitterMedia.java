/*
 * Describes one entity found in a tweet: the span it covers, its entity type and text, its
 * display, expanded and plain URLs, and for media its type with plain and HTTPS media URLs. Every
 * getter carries an explicit JSON key, and setters that share the getter's property name pick up
 * the same key through Jackson, so one annotation per pair is enough.
 */
package com.torsara.sdk.model.social.twitter;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TwitterMedia
{
	/**
	 * StartIndex and EndIndex are plain ints with no check between them, so nothing here enforces
	 * that the start comes at or before the end.
	 */
	@JsonProperty("StartIndex")
	public int getStartIndex()
	{
		return _startIndex;
	}
	
	public void setStartIndex(int startIndex)
	{
		_startIndex = startIndex;
	}

	@JsonProperty("EndIndex")
	public int getEndIndex()
	{
		return _endIndex;
	}
	
	public void setEndIndex(int endIndex)
	{
		_endIndex = endIndex;
	}
	
	@JsonProperty("EntityType")
	public String getEntityType()
	{
		return _entityType;
	}
	
	public void setEntityType(String entityType)
	{
		_entityType = entityType;
	}
	
	@JsonProperty("Text")
	public String getText()
	{
		return _text;
	}
	
	public void setText(String text)
	{
		_text = text;
	}
	
	@JsonProperty("DisplayUrl")
	public String getDisplayUrl()
	{
		return _displayUrl;
	}
	
	public void setDisplayUrl(String displayUrl)
	{
		_displayUrl = displayUrl;
	}
	
	@JsonProperty("ExpandedUrl")
	public String getExpandedUrl()
	{
		return _expandedUrl;
	}
	
	/**
	 * The setter name is spelled differently from the getter, so it is bound to the
	 * "ExpandedUrl" property explicitly.
	 */
	@JsonProperty("ExpandedUrl")
	public void setExpandedrl(String expandedUrl)
	{
		_expandedUrl = expandedUrl;
	}

	@JsonProperty("Url")
	public String getUrl()
	{
		return _url;
	}
	
	public void setUrl(String url)
	{
		_url = url;
	}
	
	@JsonProperty("MediaType")
	public String getMediaType()
	{
		return _mediaType;
	}
	
	public void setMediaType(String mediaType)
	{
		_mediaType = mediaType;
	}
	
	@JsonProperty("MediaUrl")
	public String getMediaUrl()
	{
		return _mediaUrl;
	}
	
	public void setMediaUrl(String mediaUrl)
	{
		_mediaUrl = mediaUrl;
	}
	
	@JsonProperty("MediaUrlHttps")
	public String getMediaUrlHttps()
	{
		return _mediaUrlHttps;
	}
	
	public void setMediaUrlHttps(String mediaUrlHttps)
	{
		_mediaUrlHttps = mediaUrlHttps;
	}
	
	/**
	 * Primitive indexes default to 0 when the JSON omits them, which cannot be told apart from a
	 * real offset of 0.
	 */
	private int _startIndex;
	private int _endIndex;
	private String _entityType;
	private String _text;
	private String _displayUrl;
	private String _expandedUrl;
	private String _url;
	private String _mediaType;
	private String _mediaUrl;
	private String _mediaUrlHttps;
}
