/*
 * Looks up app info by app URL or by asset id. AppUtils implements it and returns null when
 * nothing matches.
 */
package com.torsara.player.hosting.launcher;

public interface IAppFinder {

    IAppInfo findByUrl(String appUrl);

    IAppInfo findByAsset(String assetId);

}
