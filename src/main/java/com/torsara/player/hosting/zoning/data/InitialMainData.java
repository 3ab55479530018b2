/*
 * A plain holder pairing app data with a token string.
 */
package com.torsara.player.hosting.zoning.data;

import com.torsara.player.hosting.launcher.data.ZoningAppData;

public class InitialMainData {
    public ZoningAppData App;
    public String Token;
}
