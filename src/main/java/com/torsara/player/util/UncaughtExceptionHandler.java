/*
 * Logs an uncaught throwable and tries to pin it on one of the apps in the launcher's schedule.
 * The logged trace holds the throwable's stack followed by the thread's current stack. The search
 * walks the throwable's frames, then its causes' frames, then the thread's frames. The first frame
 * whose class name starts with a scheduled app's package marks that app as Error through the
 * launcher, and the method returns true. It returns false when no frame matches and also for
 * OutOfMemoryError, which is not handled.
 */
package com.torsara.player.util;

import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.AppLauncher;
import com.torsara.player.hosting.launcher.AppStateChangedEvent;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.interfaces.ILog;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

@Singleton
public class UncaughtExceptionHandler {

	private final AppLauncher _appLauncher;
	private final ILog _log;

	@Inject
	public UncaughtExceptionHandler(final AppLauncher appLauncher, final ILog log) {
		_appLauncher = appLauncher;
		_log = log.getSubLog(this);
	}

	public boolean handleException(Thread t, Throwable e) {

		// Returns at once, before building any strings.
		if (e instanceof OutOfMemoryError) {
			return false;
		}

		StringBuilder trace = new StringBuilder(ExceptionUtils.getStackTrace(e));

		StackTraceElement[] traces = t.getStackTrace();
		for (StackTraceElement se : traces) {
			trace.append(se.toString()).append("\n");
		}
		_log.error(trace.toString());

		// Find the scheduled app whose package appears in the stack and mark it as failed
		Map<AppDefinition, String> appPackages = new HashMap<AppDefinition, String>();
		// For each frame, the loop checks every scheduled app, so the earliest frame matching any
		// app decides the result.
		for (StackTraceElement ste : getFullStackTrace(e, traces)) {

			String clazz = ste.getClassName();

			for (AppDefinition app : _appLauncher.getSchedule().getApps()) {
				// Caches each app's package so the substring is computed once per app rather than
				// once per frame.
				String appPackage = appPackages.get(app);
				if (appPackage == null) {
					String appClazz = app.getClassName();
					// Drops the simple class name: "com.example.game.Main" becomes
					// "com.example.game".
					appPackage = appClazz.substring(0, appClazz.lastIndexOf('.'));
					appPackages.put(app, appPackage);
				}

				if (clazz.startsWith(appPackage)) {
					_log.error("Exception thrown by game: %s", appPackage);
					_appLauncher.onAppStateChanged(new AppStateChangedEvent(app.getAppId(), AppState.Error));
					return true;
				}
			}
		}

		return false;
	}

	private static StackTraceElement[] getFullStackTrace(Throwable e, StackTraceElement[] stack) {
		StackTraceElement[] els = e.getStackTrace();
		// Stops following causes once 1024 frames have been collected; the check comes before each
		// append, so the total can exceed 1024.
		while (e.getCause() != null && els.length < 1024) { // limit stack trace length
			e = e.getCause();
			els = ArrayUtils.addAll(els, e.getStackTrace());
		}
		els = ArrayUtils.addAll(els, stack);
		return els;
	}

}
