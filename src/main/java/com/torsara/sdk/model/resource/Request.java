/*
 * Pairs a download id and source URL, both fixed at construction, with a local file path and a
 * resource file type that callers set later. Both stay null until their setters run.
 */
package com.torsara.sdk.model.resource;

public class Request
{
    private final String _id;
    private final String _url;
    private String _filePath;
    private ResourceFileType _resourceFileType;

    public Request(String id, String url)
    {
        _id = id;
        _url = url;
    }

    public String getId()
    {
        return _id;
    }

    public String getUrl()
    {
        return _url;
    }

    public ResourceFileType getResourceFileType()
    {
        return _resourceFileType;
    }

    public void set(ResourceFileType resourceFileType)
    {
        _resourceFileType = resourceFileType;
    }

    public String getFilePath()
    {
        return _filePath;
    }

    public void setFilePath(String _filePath)
    {
        this._filePath = _filePath;
    }
}
