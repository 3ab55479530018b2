/*
 * Pairs a ticker's app with the layout of that ticker.
 */
package com.torsara.player.hosting.launcher.data;

public class ZoningTickerData {
    public ZoningAppData App;
    public ZoningLayoutData Layout;
}
