/*
 * Names one Facebook page by its id, read from the FacebookPageId JSON key, and its link.
 */
package com.torsara.sdk.model.social;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FacebookPageDef
{
    @JsonProperty("FacebookPageId")
    public String PageId;

    public String PageLink;
}
