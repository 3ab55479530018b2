/*
 * Scheduling settings for one app: its play setting, average round time, and flags for using that
 * time, working offline and reloading a single asset. Jackson serializes them under the
 * capitalized names on the getters.
 */
package com.torsara.player.hosting.launcher.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AppScheduling
{
  private AppPlaySetting _playSetting;
  private int _averageRoundTimeInSeconds;
  private boolean _usesAvgRoundTime;
  private boolean _canWorkOffline;
  private boolean _reloadSingleAsset;

  @JsonProperty("PlaySetting")
  public AppPlaySetting getPlaySetting()
  {
    return _playSetting;
  }

  public void setPlaySetting(AppPlaySetting playSetting)
  {
    _playSetting = playSetting;
  }

  @JsonProperty("AverageRoundTimeInSeconds")
  public int getAverageRoundTimeInSeconds()
  {
    return _averageRoundTimeInSeconds;
  }

  public void setAverageRoundTimeInSeconds(int averageRoundTimeInSeconds)
  {
    _averageRoundTimeInSeconds = averageRoundTimeInSeconds;
  }

  /**
   * The annotations let Jackson pick up boolean accessors that don't start with get or is, which
   * it would not detect by name alone.
   */
  @JsonProperty("UsesAvgRoundTime")
  public boolean usesAvgRoundTime()
  {
    return _usesAvgRoundTime;
  }

  public void setUsesAvgRoundTime(boolean usesAvgRoundTime)
  {
    _usesAvgRoundTime = usesAvgRoundTime;
  }

  @JsonProperty("CanWorkOffline")
  public boolean canWorkOffline()
  {
    return _canWorkOffline;
  }

  public void setCanWorkOffline(boolean canWorkOffline)
  {
    _canWorkOffline = canWorkOffline;
  }

  @JsonProperty("ReloadSingleAsset")
  public boolean reloadSingleAsset()
  {
    return _reloadSingleAsset;
  }

  public void setReloadSingleAsset(boolean reloadSingleAsset)
  {
    _reloadSingleAsset = reloadSingleAsset;
  }

  /**
   * Builds a new instance with the same field values. The play setting object is shared, not
   * duplicated, so a change made to it through one instance shows in the other.
   */
  public AppScheduling copy()
  {
    AppScheduling appScheduling = new AppScheduling();
    appScheduling.setPlaySetting(_playSetting);
    appScheduling.setAverageRoundTimeInSeconds(_averageRoundTimeInSeconds);
    appScheduling.setUsesAvgRoundTime(_usesAvgRoundTime);
    appScheduling.setCanWorkOffline(_canWorkOffline);
    appScheduling.setReloadSingleAsset(_reloadSingleAsset);
    
    return appScheduling;
  }
}
