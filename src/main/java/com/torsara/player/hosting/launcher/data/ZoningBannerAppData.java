/*
 * Pairs one banner app with its layout inside the banner.
 */
package com.torsara.player.hosting.launcher.data;

public class ZoningBannerAppData {
    public ZoningAppData App;
    public ZoningBannerAppLayoutData Layout;
}
