/*
 * Stages of loading an app package, stored by name in AppLoadData.
 */
package com.torsara.player.hosting.launcher.data;

public enum AppLoadState
{
  INITIAL,
  PACKAGE_DOWNLOADED,
  PACKAGE_UNPACKED,
  COMPLETE
}
