package com.torsara.player.hosting.launcher.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One setting pushed with the schedule; the value may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EduSetting
{
  /**
   * The keys match the capitalized JSON names "Name" and "Value". Other keys are ignored.
   */
  @JsonProperty("Name")
  private String _name;

  @JsonProperty("Value")
  private String _value;

  public String getName()
  {
    return _name;
  }

  public String getValue()
  {
    return _value;
  }
}
