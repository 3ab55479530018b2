/*
 * Describes one social feed read from JSON: its id, network, active and approval flags, profanity
 * level, and the keywords, mentions, tags and Facebook pages it follows. The network is stored as
 * its enum name string and turned back into a SocialNetwork on each read. Both constructors start
 * with four empty lists, and the getters return those same lists, so callers fill a feed by adding
 * to them.
 */
package com.torsara.sdk.model.social;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class SocialFeedDefinition
{
    @JsonProperty("Id")
    private String _id;

    @JsonProperty("SocialNetwork")
    private String _socialNetwork;

    @JsonProperty("IsActive")
    private boolean _isActive;

    @JsonProperty("Keywords")
    private final List<String> _keywords;

    @JsonProperty("Mentions")
    private final List<String> _mentions;

    @JsonProperty("Tags")
    private final List<String> _tags;

    @JsonProperty("Pages")
    private final List<FacebookPageDef> _pages;

    @JsonProperty("NeedsApproval")
    private boolean _needsApproval;

    @JsonProperty("ProfanityLevel")
    private String _profanityLevel;

    public SocialFeedDefinition()
    {
        _keywords = new ArrayList<String>();
        _mentions = new ArrayList<String>();
        _tags = new ArrayList<String>();
        _pages = new ArrayList<FacebookPageDef>();
    }

    /**
     * Marks the feed active. needsApproval stays false and the profanity level stays null until
     * set.
     */
    public SocialFeedDefinition(String id, SocialNetwork socialNetwork)
    {
        this();
        _id = id;
        _socialNetwork = socialNetwork.name();
        _isActive = true;
    }

    public String getId()
    {
        return _id;
    }

    /**
     * valueOf throws IllegalArgumentException when the stored name matches no SocialNetwork
     * constant exactly, for example "twitter" in lower case.
     */
    public SocialNetwork getSocialNetwork()
    {
        return SocialNetwork.valueOf(_socialNetwork);
    }

    public boolean isActive()
    {
        return _isActive;
    }

    public List<String> getKeywords()
    {
        return _keywords;
    }

    public List<String> getMentions()
    {
        return _mentions;
    }

    public List<String> getTags()
    {
        return _tags;
    }

    public List<FacebookPageDef> getPages()
    {
        return _pages;
    }

    public boolean needsApproval()
    {
        return _needsApproval;
    }

    public String getProfanityLevel()
    {
        return _profanityLevel;
    }

    public void setProfanityLevel(String profanityLevel)
    {
        _profanityLevel = profanityLevel;
    }
}
