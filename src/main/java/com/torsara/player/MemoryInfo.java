/*
 * Captures system memory once at construction through ActivityManager and keeps the available
 * memory and the low-memory threshold in kilobytes.
 */
package com.torsara.player;

import android.app.ActivityManager;

public class MemoryInfo {
  private long _availableMemoryKb;
  private long _thresholdKb;
  
  public MemoryInfo(ActivityManager activityManager) {
    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(mi);
    // Integer division truncates, so 1,536,500 bytes becomes 1500 KB.
    _availableMemoryKb = mi.availMem / 1024;
    _thresholdKb = mi.threshold / 1024;
  }
  
  public long getAvailableMemoryKb() {
    return _availableMemoryKb;
  }
  
  @Override
  public String toString() {
    return String.format("System available: %sKb. System threshold: %sKb.", _availableMemoryKb, _thresholdKb);
  }
}
