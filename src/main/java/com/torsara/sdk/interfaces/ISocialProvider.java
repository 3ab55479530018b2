package com.torsara.sdk.interfaces;

import com.torsara.sdk.model.social.SocialFeedDefinition;

import java.util.List;

/**
 * An ISocialProvider provides a set of social feed definitions, and can attach a listener callback to them.
 */
public interface ISocialProvider {
    /**
     * Lists the feeds; items arrive through the listener given to connect.
     */
    List<SocialFeedDefinition> getFeedDefinitions();

    void connect(ISocialItemListener listener);
}
