/*
 * The two kinds of play setting: by duration or by count.
 */
package com.torsara.player.hosting.launcher.data;

public enum AppPlayType
{
  Duration,
  Count
}
