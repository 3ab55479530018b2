/*
 * Holds a player's setup details as eight plain string properties for Jackson JSON binding. Each
 * getter's @JsonProperty sets a capitalized key, such as "EduId" or "State". The setters carry no
 * annotation, but Jackson groups each one with the getter of the same property, so reading JSON
 * expects those same keys. No method checks, converts or defaults any value.
 */
package com.torsara.player.setup;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SetupData {

    /**
     * Every field starts as null and stays null unless a setter or JSON input sets it.
     */
    private String _eduId;
    private String _eduName;
    private String _environment;
    private String _setupPhrase;
    private String _state;
    private String _token;
    private String _tvCommandSet;
    private String _venueOlsonTimeZoneId;

    /**
     * The key name differs from the Java property name only in its first letter, so JSON with
     * "eduId" would not match.
     */
    @JsonProperty("EduId")
    public String getEduId()
    {
        return _eduId;
    }

    public void setEduId(String eduId)
    {
        _eduId = eduId;
    }

    @JsonProperty("State")
    public String getState()
    {
        return _state;
    }

    public void setState(String state)
    {
        _state = state;
    }

    @JsonProperty("Token")
    public String getToken()
    {
        return _token;
    }

    public void setToken(String token)
    {
        _token = token;
    }

    @JsonProperty("EduName")
    public String getEduName()
    {
        return _eduName;
    }

    public void setEduName(String eduName)
    {
        _eduName = eduName;
    }

    @JsonProperty("TvCommandSet")
    public String getTvCommandSet()
    {
        return _tvCommandSet;
    }

    public void setTvCommandSet(String tvCommandSet)
    {
        _tvCommandSet = tvCommandSet;
    }

    @JsonProperty("Environment")
    public String getEnvironment()
    {
        return _environment;
    }

    public void setEnvironment(String environment)
    {
        _environment = environment;
    }

    /**
     * The zone id is stored as a raw string, so an invalid zone name is accepted as is.
     */
    @JsonProperty("VenueOlsonTimeZoneId")
    public String getVenueOlsonTimeZoneId()
    {
        return _venueOlsonTimeZoneId;
    }

    public void setVenueOlsonTimeZoneId(String venueOlsonTimeZoneId)
    {
        _venueOlsonTimeZoneId = venueOlsonTimeZoneId;
    }

    @JsonProperty("SetupPhrase")
    public String getSetupPhrase()
    {
        return _setupPhrase;
    }

    public void setSetupPhrase(String setupPhrase)
    {
        this._setupPhrase = setupPhrase;
    }

}
