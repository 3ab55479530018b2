/*
 * Immutable record of a video to play: a local file path, a rectangle given by x, y, width and
 * height, and an opaque state object returned as is.
 */
package com.torsara.sdk.model.video;

public class VideoPlayback
{

    /**
     * Arguments are stored unchecked, so null paths or non-positive sizes pass through.
     */
    public VideoPlayback(String localPath, float x, float y, float width, float height,
        Object state)
    {
        this._localPath = localPath;
        this._x = x;
        this._y = y;
        this._width = width;
        this._height = height;
        this._state = state;
    }

    public String getLocalPath()
    {
        return _localPath;
    }

    public float getX()
    {
        return _x;
    }

    public float getY()
    {
        return _y;
    }

    public float getWidth()
    {
        return _width;
    }

    public float getHeight()
    {
        return _height;
    }

    public Object getState()
    {
        return this._state;
    }

    private final Object _state;
    private final String _localPath;
    private final float _x;
    private final float _y;
    private final float _width;
    private final float _height;
}
