/*
 * A plain holder with the same banner and two ticker fields as InitialData, but no device, app,
 * settings or size.
 */
package com.torsara.player.hosting.zoning.data;

import com.torsara.player.hosting.launcher.data.ZoningBannerData;
import com.torsara.player.hosting.launcher.data.ZoningTickerData;

public class ReloadData {
    public ZoningBannerData Banner;
    public ZoningTickerData Ticker;
    public ZoningTickerData Ticker2;
}
