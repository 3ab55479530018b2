/*
 * Holds one image rendition's pixel height, pixel width and link. The getters and setters only
 * copy values, with no range check.
 */
package com.torsara.sdk.model.social.instagram;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One Instagram image rendition; the sizes stay 0 when JSON omits them.
 */
public class InstagramImage
{

    private int _height;

    private int _width;

    private String _url;

    /**
     * Annotating the getter renames the whole property, so Jackson reads and writes it as Height,
     * not height. Width and Url work the same way.
     */
    @JsonProperty("Height")
    public int getHeight()
    {
        return _height;
    }

    public void setHeight(int height)
    {
        this._height = height;
    }

    @JsonProperty("Width")
    public int getWidth()
    {
        return _width;
    }

    public void setWidth(int width)
    {
        this._width = width;
    }

    @JsonProperty("Url")
    public String getUrl()
    {
        return _url;
    }

    public void setUrl(String url)
    {
        this._url = url;
    }
}
