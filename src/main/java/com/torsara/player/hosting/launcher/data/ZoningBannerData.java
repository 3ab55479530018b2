/*
 * Holds a banner's layout together with the list of apps it contains.
 */
package com.torsara.player.hosting.launcher.data;

import java.util.List;

public class ZoningBannerData {
    public ZoningLayoutData Layout;
    public List<ZoningBannerAppData> Apps;
}
