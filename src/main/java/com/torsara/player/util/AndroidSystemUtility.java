/*
 * Device-level helpers. The device id comes from Utilities.getSdId. Free memory is read through a
 * MemoryInfo built on the ActivityManager service. A reboot runs as a root command after the
 * reason has been stored in settings.
 */
package com.torsara.player.util;

import android.app.ActivityManager;
import android.content.Context;

import com.torsara.common.Utilities;
import com.torsara.common.commands.RootCommand;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.MemoryInfo;
import com.torsara.sdk.interfaces.ILog;

public class AndroidSystemUtility implements ISystemUtility {
	private final Context _context;
	private final Settings _settings;
	private final ILog _log;

	public AndroidSystemUtility(final Context context, final Settings settings, final ILog log) {
		_context = context;
		_settings = settings;
		_log = log.getSubLog(this);
	}

	@Override
	public String getDeviceUid() {
		return Utilities.getSdId();
	}

	@Override
	public long getAvailableMemoryKb() {
		final ActivityManager manager = (ActivityManager)_context.getSystemService(Context.ACTIVITY_SERVICE);
		return new MemoryInfo(manager).getAvailableMemoryKb();
	}

	@Override
	public void rebootDevice(final String rebootReason) {
		// The output callback is left empty because the reboot command's output is not used.
		final RootCommand rebootCommand = new RootCommand(0, new String[] { "reboot" }) {
			@Override
			public void onOutput(final String output) {

			}
		};

		try {
			// The reason is stored before the command runs, so it is recorded before the device
			// goes down; a failure in either step is logged and not rethrown.
			_settings.setRebootReason(rebootReason);
			rebootCommand.execute();
		} catch (Exception e) {
			_log.exception(e, "rebootDevice");
		}
	}
}
