/*
 * A plain holder with locale, a 4k flag and two further strings.
 */
package com.torsara.player.hosting.zoning.data;

public class ZoningSettings {
    public String Locale;
    public boolean Is4k;
    public String Whitelabel;
    public String TransitionType;
}
