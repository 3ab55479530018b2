/*
 * Schedule payload for a player: the app definitions to run, edu settings, language and locale,
 * the profanity filter level, approval levels for each network, and zoning. Enum-valued settings
 * are held as strings and parsed on every read.
 */
package com.torsara.player.hosting.launcher.data;

import com.torsara.player.hosting.model.ProfanityFilterLevel;
import com.torsara.player.hosting.model.SocialFeedApprovalLevel;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AppScheduleData
{
  private List<AppDefinitionData> appInstanceResponses;
  private List<EduSetting> eduSettings;
  private String language;
  private String locale;
  private String profanityFilterLevel;
  private String twitterApprovalLevel;
  private String instagramApprovalLevel;
  private String yelpApprovalLevel;
  private String facebookApprovalLevel;
  
  /**
   * Jackson maps the Zoning property straight onto this private field.
   */
  @JsonProperty("Zoning")
  private ZoningData _zoning;

  public List<AppDefinitionData> getAppInstanceResponses()
  {
    return appInstanceResponses;
  }

  public AppScheduleData setAppInstanceResponses(List<AppDefinitionData> apps)
  {
    appInstanceResponses = apps;
    return this;
  }

  public List<EduSetting> getEduSettings()
  {
    return eduSettings;
  }

  public String getLanguage()
  {
    return language;
  }

  public String getLocale()
  {
    return locale;
  }

  /**
   * Unlike the approval levels, this has no default, so the stored string must name a
   * ProfanityFilterLevel constant.
   */
  public ProfanityFilterLevel getProfanityFilterLevel()
  {
    return ProfanityFilterLevel.valueOf(profanityFilterLevel);
  }
  
  public SocialFeedApprovalLevel getTwitterApprovalLevel()
  {
    return getApprovalLevel(twitterApprovalLevel);
  }
  
  public SocialFeedApprovalLevel getInstagramApprovalLevel()
  {
    return getApprovalLevel(instagramApprovalLevel);
  }

  public SocialFeedApprovalLevel getYelpApprovalLevel()
  {
    return getApprovalLevel(yelpApprovalLevel);
  }

  public SocialFeedApprovalLevel getFacebookApprovalLevel()
  {
    return getApprovalLevel(facebookApprovalLevel);
  }

  /**
   * A missing level reads as None; any other string must match a SocialFeedApprovalLevel constant
   * exactly, or valueOf throws IllegalArgumentException.
   */
  private SocialFeedApprovalLevel getApprovalLevel(String level)
  {
    return level == null ? SocialFeedApprovalLevel.None : SocialFeedApprovalLevel.valueOf(level);
  }

  public ZoningData getZoning()
  {
    return _zoning;
  }
}
