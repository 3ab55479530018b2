/*
 * Stored record of an app package load: id, version, root path, load stage, last use time and skin
 * URL. The stage and the time are kept as strings.
 */
package com.torsara.player.hosting.launcher.data;

import com.torsara.sdk.data.DataId;
import com.torsara.sdk.data.DataMember;

import org.joda.time.DateTime;

public class AppLoadData
{
  /**
   * The id is not auto-incremented, so create must be given one.
   */
  @DataId(isAutoInc = false)
  @DataMember
  public String _id;

  @DataMember
  public int version;

  @DataMember
  public String rootPath;

  @DataMember
  public String state;

  @DataMember
  public String lastUsage;

  @DataMember
  public String skinUrl;

  public String getId()
  {
    return _id;
  }

  public int getVersion()
  {
    return version;
  }

  public String getRootPath()
  {
    return rootPath;
  }

  /**
   * Parses the stored name back to AppLoadState; a name that is not a constant makes Enum.valueOf
   * throw IllegalArgumentException.
   */
  public AppLoadState getState()
  {
    return Enum.valueOf(AppLoadState.class, state);
  }

  public void setLastUsage()
  {
    // Stamps the current time as Joda's ISO-8601 string.
    lastUsage = DateTime.now().toString();
  }
  
  public String getLastUsage()
  {
    return lastUsage;
  }

  public void setState(AppLoadState state)
  {
    this.state = state.toString();
  }

  /**
   * New records start in INITIAL, with lastUsage set to now.
   */
  public static AppLoadData create(String id, int version, String rootPath)
  {
    AppLoadData data = new AppLoadData();
    data._id = id;
    data.version = version;
    data.rootPath = rootPath;
    data.setState(AppLoadState.INITIAL);
    data.lastUsage = DateTime.now().toString();

    return data;
  }
}
