/*
 * Contract for a cleanup pass that is given the list of active app definitions.
 */
package com.torsara.player.hosting.launcher;

import java.util.List;

public interface IAppDataCleaner {

    void run(List<AppDefinition> activeApps);

}
