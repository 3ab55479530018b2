package com.torsara.player.hosting;

import android.content.Context;

import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.IAppDataCleaner;
import com.torsara.sdk.interfaces.ILog;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Removes the private data the player keeps per app package (the optimized-dex folders of
 * AndroidClassLoader) for apps that are in none of the given schedules. Package files themselves
 * are removed by AppLoader.
 */
public class AppDataCleaner implements IAppDataCleaner {

    private final Context _context;
    private final ILog _log;

    public AppDataCleaner(Context context, ILog log) {
        _context = context;
        _log = log.getSubLog(this);
    }

    @Override
    public void run(List<AppDefinition> activeApps) {
        try {
            // Keys must match the folder names AndroidClassLoader builds, "<id>_<version>". Any
            // other format deletes the folders of running apps.
            Set<String> activeKeys = new HashSet<>();
            for (AppDefinition app : activeApps) {
                activeKeys.add(String.format("%s_%s", app.getId(), app.getAppVersion()));
            }

            // An empty activeApps list removes every folder. listFiles gives null when the folder
            // cannot be listed.
            File[] appDirs = _context.getDir(AndroidClassLoader.DEX_DIR, Context.MODE_PRIVATE).listFiles();
            if (appDirs != null) {
                for (File appDir : appDirs) {
                    if (!activeKeys.contains(appDir.getName())) {
                        _log.info("Removing data of app '%s'.", appDir.getName());
                        FileUtils.deleteQuietly(appDir);
                    }
                }
            }
        } catch (Exception e) {
            _log.exception(e, "run");
        }
    }
}
