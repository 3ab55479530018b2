/*
 * One play time range, with start and end kept as strings.
 */
package com.torsara.player.hosting.launcher.data;

public class TimeRangeData
{
  public String StartTime;
  public String EndTime;
}
