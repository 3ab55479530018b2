/*
 * Plain holder for an asset's id and value, with its theme kept as an untyped Jackson tree.
 */
package com.torsara.player.hosting.launcher.data;

import com.fasterxml.jackson.databind.JsonNode;

public class ZoningAssetData {
    public JsonNode Theme;
    public String Id;
    public String Value;
}
