/*
 * Records one downloaded file: its id, source URL, local path, size and last-use time, as
 * DataMember-annotated public fields, with _id marked as the DataId. create copies these from a
 * DownloadObject and stamps the current time. setLastUsage restamps it later, in both cases as the
 * ISO text of a Joda-Time DateTime.
 */
package com.torsara.sdk.model.resource;

import com.badlogic.gdx.Gdx;
import com.torsara.sdk.data.DataId;
import com.torsara.sdk.data.DataMember;

import java.io.File;

import org.joda.time.DateTime;

public class Resource
{
    @DataId(isAutoInc = false)
    @DataMember
    public String _id;

    @DataMember
    public String url;

    @DataMember
    public String lastUsage;

    @DataMember
    public String filePath;

    @DataMember
    public String size;

    public String getId()
    {
        return _id;
    }

    public String getUrl()
    {
        return url;
    }

    public String getFullFilePath() { return filePath; }

    /**
     * The prefix test uses the root as normalised by File, but the cut uses the raw root's length.
     * So with a root of /sdcard/ the trailing slash goes too, and /sdcard/img/a.png gives
     * img/a.png. A path outside the root comes back unchanged.
     */
    public String getFilePath()
    {
        String rootPath = new File(Gdx.files.getExternalStoragePath()).getPath();
        String tmpFilePath = filePath;

        if (tmpFilePath.startsWith(rootPath)) {
            // cut off the root path, if we can
            tmpFilePath = tmpFilePath.substring(Gdx.files.getExternalStoragePath().length());
        }

        return tmpFilePath;
    }

    public String getSize()
    {
        return size;
    }

    public String getLastUsage()
    {
        return lastUsage;
    }

    public void setLastUsage()
    {
        lastUsage = DateTime.now().toString();
    }

    public static Resource create(DownloadObject downloadObject)
    {
        Resource resource = new Resource();
        resource._id = downloadObject.getId();
        resource.url = downloadObject.getUrl();
        resource.filePath = downloadObject.getFilePath();
        resource.size = downloadObject.getSize();
        resource.lastUsage = DateTime.now().toString();
        return resource;
    }
}
