/*
 * Contract for preparing a root directory, loading and removing app definitions, removing old apps
 * relative to a given instant, and resetting the schedule from the active apps and zoning data.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.player.hosting.launcher.data.ZoningData;

import java.util.List;

import org.joda.time.ReadableInstant;

public interface IAppLoader {

    void initialize(String rootDir);

    void loadApp(AppDefinition appDef);

    void removeApp(AppDefinition appDef);

    void removeOldApps(ReadableInstant now);

    void resetSchedule(List<AppDefinition> activeApps, ZoningData zones);

    AppSchedule getDefaultSchedule();

}
