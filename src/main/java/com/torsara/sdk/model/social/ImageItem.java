/*
 * Adds a local image path, null until set, to a social item for subclasses bound to one social
 * network.
 */
package com.torsara.sdk.model.social;

public abstract class ImageItem extends SocialItem
{
    private String _imageLocalPath;

    public ImageItem(SocialNetwork socialNetwork)
    {
        super(socialNetwork);
    }

    public void setImageLocalPath(String path)
    {
        _imageLocalPath = path;
    }

    public String getImageLocalPath()
    {
        return _imageLocalPath;
    }
}
