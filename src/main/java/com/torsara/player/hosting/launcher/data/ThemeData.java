/*
 * Public-field pair of a theme id and its value.
 */
package com.torsara.player.hosting.launcher.data;

public class ThemeData
{
  public String Id;
  public String Value;
}
