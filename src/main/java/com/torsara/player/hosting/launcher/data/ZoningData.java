/*
 * Root of the zoning tree: a URL, one banner and two separate ticker slots.
 */
package com.torsara.player.hosting.launcher.data;

public class ZoningData {
    public String Url;
    public ZoningBannerData Banner;
    public ZoningTickerData Ticker;
    public ZoningTickerData Ticker2;
}
