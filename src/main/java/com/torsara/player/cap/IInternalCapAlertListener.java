package com.torsara.player.cap;

import com.torsara.player.model.cap.CapAlert;

import java.util.List;

/**
 * Receives the alert changes of CapAlertCache. Every call is made while the cache holds its lock.
 */
public interface IInternalCapAlertListener
{
  /**
   * Implementations must not block for long, as the cache's lock is held during every call.
   */
  void onNewAlert(CapAlert alert);

  void onUpdatedAlert(CapAlert alert);

  void onCancelledAlert(CapAlert alert);

  /**
   * The full list of active alerts after a load.
   */
  void onAlertsLoaded(List<CapAlert> alerts);
}
