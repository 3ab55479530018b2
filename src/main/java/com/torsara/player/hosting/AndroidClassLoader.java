package com.torsara.player.hosting;

import android.content.Context;

import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.launcher.IDynamicClassLoader;
import com.torsara.sdk.interfaces.ILog;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Loads a hosted app's class from its downloaded package with a DexClassLoader. The player's own
 * class loader is the parent, so the app links against the player's SDK and libGDX classes.
 */
public class AndroidClassLoader implements IDynamicClassLoader {

    /**
     * Private folder holding one optimized-dex folder per app package, named "<appInstanceId>_<version>".
     */
    static final String DEX_DIR = "dex";

    private final Context _context;
    private final ILog _log;

    public AndroidClassLoader(Context context, Settings settings, ILog log) {
        _context = context;
        _log = log.getSubLog(this);
    }

    /**
     * AppLoader passes the app's "<appInstanceId>_<version>" first and the package file last.
     * Returns null on any failure, so the caller can download the package again.
     */
    @Override
    public Object instantiate(String appKey, String typeName, String packagePath) {
        try {
            // Each app version gets its own optimized-dex folder, so a new version never reuses an
            // older one's output. AppDataCleaner deletes these folders by the same
            // "<appInstanceId>_<version>" name.
            File dexDir = new File(_context.getDir(DEX_DIR, Context.MODE_PRIVATE), appKey);
            dexDir.mkdirs();

            // The null library path means no native libraries are searched. The player's loader as
            // parent makes the app and player share SDK classes.
            DexClassLoader classLoader = new DexClassLoader(packagePath, dexDir.getPath(), null, getClass().getClassLoader());
            return classLoader.loadClass(typeName).newInstance();
        } catch (Throwable t) {
            _log.exception(t, String.format("instantiate(%s, %s)", typeName, packagePath));
            return null;
        }
    }
}
