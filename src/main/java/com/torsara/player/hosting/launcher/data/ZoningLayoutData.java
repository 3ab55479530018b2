/*
 * Zone layout: an outside flag, a position string, and a size kept as an untyped Jackson tree.
 */
package com.torsara.player.hosting.launcher.data;

import com.fasterxml.jackson.databind.JsonNode;

public class ZoningLayoutData {
    public boolean Outside;
    public String Position;
    public JsonNode Size;
}
