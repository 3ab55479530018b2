/*
 * Holds a banner app's position and hidden setting; Hidden is a string, not a boolean.
 */
package com.torsara.player.hosting.launcher.data;

public class ZoningBannerAppLayoutData {
    public String Hidden;
    public int Position;
}
