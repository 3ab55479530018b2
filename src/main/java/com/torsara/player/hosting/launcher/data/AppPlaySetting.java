/*
 * Limits an app's play as a play type plus an integer value, which Jackson writes as PlayType and
 * Value.
 */
package com.torsara.player.hosting.launcher.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AppPlaySetting
{
  /**
   * Held as the enum's name; getPlayType parses it back, so a type must be set first.
   */
  private String _playType;
  private int _value;

  @JsonProperty("PlayType")
  public AppPlayType getPlayType()
  {
    return AppPlayType.valueOf(_playType);
  }

  public void setPlayType(AppPlayType playType)
  {
    _playType = playType.toString();
  }

  @JsonProperty("Value")
  public int getValue()
  {
    return _value;
  }

  public void setValue(int value)
  {
    _value = value;
  }
}
