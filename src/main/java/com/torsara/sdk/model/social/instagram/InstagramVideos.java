/*
 * Pairs the low-resolution and standard-resolution InstagramVideo renditions of one post under the
 * LowResolution and StandardResolution keys. InstagramItem carries this object under Videos, and
 * either rendition may be null when it is not set.
 */
package com.torsara.sdk.model.social.instagram;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InstagramVideos
{
    private InstagramVideo _lowResolution;

    private InstagramVideo _standardResolution;

    @JsonProperty("LowResolution")
    public InstagramVideo getLowResolution()
    {
        return _lowResolution;
    }

    public void setLowResolution(InstagramVideo lowResolution)
    {
        this._lowResolution = lowResolution;
    }

    @JsonProperty("StandardResolution")
    public InstagramVideo getStandardResolution()
    {
        return _standardResolution;
    }

    public void setStandardResolution(InstagramVideo standardResolution)
    {
        this._standardResolution = standardResolution;
    }
}
