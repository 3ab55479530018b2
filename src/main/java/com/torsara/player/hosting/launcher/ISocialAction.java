/*
 * A named action that runs against an action URL with a list of social feed mappings.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.player.social.SocialFeedMapping;

import java.util.List;

public interface ISocialAction {
    String getName();

    void run(String actionUrl, List<SocialFeedMapping> feedMappings);
}
