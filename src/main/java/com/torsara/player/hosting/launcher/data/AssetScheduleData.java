/*
 * Public-field record of when an asset plays: priority, expiry count and dates, recurrence, play
 * time ranges and active days.
 */
package com.torsara.player.hosting.launcher.data;

import java.util.List;

public class AssetScheduleData
{
  public boolean IsPriority;
  public int ExpirationCount;
  public String ActivationDate;
  public String ExpirationDate;
  public int Recurrence;
  public List<TimeRangeData> PlayTimes;
  public List<String> ActiveDays;
}
