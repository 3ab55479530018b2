package com.torsara.player.util;

import android.app.Activity;
import android.content.Intent;

import com.torsara.player.hosting.alerts.AlertPublisher;
import com.torsara.sdk.interfaces.ILog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Toggles the EDID setting by sending a broadcast to a separate package, then posts an alert
 * naming the resulting state. That state is worked out from the current setting in boot.ini on the
 * SD card.
 */
public class EdidManager {

	private final Activity _activity;
	private final AlertPublisher _alert;
	private final ILog _log;
	private final String BOOT_INI_FILE = "/sdcard/boot.ini";

	public EdidManager(final Activity activity, final AlertPublisher alertPublisher, final ILog log) {
		_activity = activity;
		_alert = alertPublisher;
		_log = log;
	}

	public void toggleEdid() {

		Intent intent = new Intent("com.torsara.player.EDID");
		intent.setPackage("com.torsara.educommand");
		_activity.sendBroadcast(intent);

		// isEdid reads the file as it stands right after the broadcast, and the message names the
		// opposite state: a current "1" (or no entry) reports "disabled".
		String message = String.format("EDID %s, restarting", isEdid() ? "disabled" : "enabled");
		
		_alert.post("", message);
	}

	private boolean isEdid() {

		// Defaults to enabled when the file is missing, cannot be read, or has no matching line.
		boolean edid = true;
		File bootini = new File(BOOT_INI_FILE);
		if (bootini.isFile()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(bootini));
				String s;
				while ((s = br.readLine()) != null) {
					// The first line that matches either setting decides the result.
					if (s.contains("setenv edid \"0\"")) {
						edid = false;
						break;
					}
					if (s.contains("setenv edid \"1\"")) {
						edid = true;
						break;
					}
				}
				br.close();
			}
			catch (Exception e) {
				_log.exception(e, "isEdid()");
			}
		}		
		return edid;
	}
}
