/*
 * Supplies a broadcast receiver for player-update broadcasts. On each broadcast, the receiver
 * shows a system alert and records "Player updated" as the reboot reason in settings.
 */
package com.torsara.player.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.alerts.AlertPublisher;
import com.torsara.sdk.interfaces.ILog;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AndroidUpdateListener {
	private final Settings _settings;
	private final AlertPublisher _alertPublisher;
	private final ILog _log;

	@Inject
	public AndroidUpdateListener(final AlertPublisher alertPublisher, final Settings settings, final ILog log) {
		_settings = settings;
		_alertPublisher = alertPublisher;
		_log = log.getSubLog(this);
	}

	public BroadcastReceiver getPlayerUpdateReceiver() {
		// Each call returns a new receiver that the caller must register itself.
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				_log.debug("Received player update broadcast");
				_alertPublisher.postSystemAlert("Updating the device");
				// A failure while saving the reason is logged so it cannot escape onReceive.
				try {
					_settings.setRebootReason("Player updated");
				} catch (RuntimeException e) {
					_log.exception(e, "setRebootReason(\"Player updated\")");
				}
			}
		};
	}
}
