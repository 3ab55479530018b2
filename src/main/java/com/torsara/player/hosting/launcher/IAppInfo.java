/*
 * Read-only view of an app: its id, its URL, and whether it can work offline.
 */
package com.torsara.player.hosting.launcher;

public interface IAppInfo {

    String getAppId();

    String getAppUrl();

    boolean canWorkOffline();

}
