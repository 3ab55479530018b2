/*
 * Reads and writes social feed moderation levels through the shared Settings store. Each value is
 * stored as its enum constant's text and parsed back with valueOf. The profanity filter level
 * defaults to Strict, and approval levels are stored per network under a key built from the
 * lowercased network name.
 */
package com.torsara.player.hosting.model;

import com.torsara.common.util.settings.Settings;
import com.torsara.sdk.model.social.SocialNetwork;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SocialSettings {
    private static final String APPROVAL_LEVEL_KEY = "com.torsara.player.%sapprovallevel";
    private static final String PROFANITY_FILTER_LEVEL_KEY = "com.torsara.player.profanityfilterlevel";

    private final Settings _settings;

    @Inject
    public SocialSettings(Settings settings) {
        _settings = settings;
    }

    public ProfanityFilterLevel getProfanityFilterLevel() {
        // Enum.valueOf throws IllegalArgumentException if the stored string is not a
        // ProfanityFilterLevel constant name.
        return ProfanityFilterLevel.valueOf(_settings.getString(PROFANITY_FILTER_LEVEL_KEY, ProfanityFilterLevel.Strict.toString()));
    }

    public void setProfanityFilterLevel(ProfanityFilterLevel profanityFilterLevel) {
        _settings.setString(PROFANITY_FILTER_LEVEL_KEY, profanityFilterLevel.toString());
    }

    public SocialFeedApprovalLevel getApprovalLevel(SocialNetwork socialNetwork) {
        // Yelp defaults to ApproveBeforeShowing, so its items need approval unless configured
        // otherwise; every other network defaults to None.
        SocialFeedApprovalLevel defaultApprovalLevel = (socialNetwork == SocialNetwork.Yelp) ? SocialFeedApprovalLevel.ApproveBeforeShowing : SocialFeedApprovalLevel.None;
        return SocialFeedApprovalLevel.valueOf(_settings.getString(getApprovalLevelKey(socialNetwork), defaultApprovalLevel.toString()));
    }

    public void setApprovalLevel(SocialNetwork socialNetwork, SocialFeedApprovalLevel approvalLevel) {
        _settings.setString(getApprovalLevelKey(socialNetwork), approvalLevel.toString());
    }

    /**
     * The network name is lowercased into the key, e.g. "com.torsara.player.yelpapprovallevel".
     */
    private static String getApprovalLevelKey(SocialNetwork socialNetwork) {
        return String.format(APPROVAL_LEVEL_KEY, socialNetwork.toString().toLowerCase());
    }
}
