/*
 * Plain holder for a summary of one app: its id, app and icon URLs, a webpage-extension flag, a
 * graphics flag and its scheduling settings, with getters and void setters that do no checks.
 */
package com.torsara.player.hosting.launcher.data;

public class AppInfoData
{
  private String _appId;
  private String _appUrl;
  private String _iconUrl;
  private boolean _isWebpageExtension;
  private boolean _hasGraphics;
  /**
   * Stored as passed in, so the scheduling object is shared with the caller.
   */
  private AppScheduling _scheduling;

  public String getAppId()
  {
    return _appId;
  }

  public void setAppId(String appId)
  {
    _appId = appId;
  }

  public String getAppUrl()
  {
    return _appUrl;
  }

  public void setAppUrl(String appUrl)
  {
    _appUrl = appUrl;
  }

  public String getIconUrl()
  {
    return _iconUrl;
  }

  public void setIconUrl(String iconUrl)
  {
    _iconUrl = iconUrl;
  }

  public boolean isWebpageExtension()
  {
    return _isWebpageExtension;
  }

  public void setIsWebpageExtension(boolean isWebpageExtension)
  {
    _isWebpageExtension = isWebpageExtension;
  }

  public boolean hasGraphics()
  {
    return _hasGraphics;
  }

  public void setHasGraphics(boolean hasGraphics)
  {
    _hasGraphics = hasGraphics;
  }

  public AppScheduling getScheduling()
  {
    return _scheduling;
  }

  public void setScheduling(AppScheduling scheduling)
  {
    _scheduling = scheduling;
  }
}
