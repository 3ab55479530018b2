package com.torsara.sdk.model.resource;

import com.torsara.sdk.interfaces.DownloadFailReason;

import java.io.File;

/**
 * One download job: where from, where to, and how far it got. Status and reason are written by the
 * downloader's threads and read by the waiting one.
 */
public class DownloadObject
{
    private final String _id;
    private final String _url;
    private final String _filePath;
    /**
     * Volatile, so a status set on the downloader's thread is seen by a reading thread without
     * locking.
     */
    private volatile DownloadStatus _status;
    private volatile DownloadFailReason _downloadFailedReason;

    public DownloadObject(String id, String url, String filePath)
    {
        _id = id;
        _url = url;
        _filePath = filePath;
        // Starts as REGISTERED; the fail reason stays null until a failure is recorded.
        _status = DownloadStatus.REGISTERED;
    }

    public String getId()
    {
        return _id;
    }

    public String getUrl()
    {
        return _url;
    }

    public String getFilePath()
    {
        return _filePath;
    }

    /**
     * The size in bytes of the file on disk, or null while there is none.
     */
    public String getSize()
    {
        File file = new File(_filePath);
        // Returned as text, e.g. "8192"; a directory at the path also gives null.
        return file.isFile() ? String.valueOf(file.length()) : null;
    }

    public DownloadStatus getStatus()
    {
        return _status;
    }

    public void setStatus(DownloadStatus status)
    {
        _status = status;
    }

    public DownloadFailReason getDownloadFailedReason()
    {
        return _downloadFailedReason;
    }

    /**
     * Recording a reason also marks the download as failed.
     */
    public void setDownloadFailedReason(DownloadFailReason reason)
    {
        // The reason is written before the status, so a reader that sees FAILED also sees the
        // reason.
        _downloadFailedReason = reason;
        _status = DownloadStatus.FAILED;
    }

    @Override
    public String toString()
    {
        return String.format("Id: %s, Url: %s, FilePath: %s, Status: %s", _id, _url, _filePath, _status);
    }
}
