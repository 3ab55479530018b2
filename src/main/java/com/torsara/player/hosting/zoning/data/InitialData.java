/*
 * A plain holder of public fields: device id, main app data, banner, two ticker entries of one
 * type, settings, and a width and height.
 */
package com.torsara.player.hosting.zoning.data;

import com.torsara.player.hosting.launcher.data.ZoningBannerData;
import com.torsara.player.hosting.launcher.data.ZoningTickerData;

public class InitialData {
    public String DeviceId;
    public InitialMainData Main;
    public ZoningBannerData Banner;
    public ZoningTickerData Ticker;
    public ZoningTickerData Ticker2;
    public ZoningSettings Settings;
    public int Width;
    public int Height;
}
