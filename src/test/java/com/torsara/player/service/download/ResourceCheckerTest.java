/*
 * Checks that ResourceChecker deletes a cached resource, with its file, once it has gone unused
 * since the checker was created, and keeps a resource that was asked for. The test registers two
 * resources in a database-backed cache, each pointing to a new empty file and last used a day ago.
 * After creating the checker it reads one of them and runs the checker on the test thread. The
 * stub AppLoader records the instant passed to removeOldApps, which shows that the run also asked
 * for old apps to be removed.
 */
package com.torsara.player.service.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torsara.common.database.SqlConnectionFactory;
import com.torsara.common.logging.AndroidLogWriter;
import com.torsara.common.logging.Log;
import com.torsara.common.logging.LogConfig;
import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.AppSchedule;
import com.torsara.player.hosting.launcher.IAppLoader;
import com.torsara.player.hosting.launcher.data.ZoningData;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.resource.Resource;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceCheckerTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * A one-element array, so the inner AppLoader can store the instant that the test reads
     * afterwards.
     */
    private final ReadableInstant[] _appsCutoff = new ReadableInstant[1];

    @Test
    public void removesUnusedResourceAndKeepsUsedOne() throws Exception {
        ILog log = new Log("Test", new AndroidLogWriter(new LogConfig()));
        DbResourceCache cache = new DbResourceCache(new SqlConnectionFactory(RuntimeEnvironment.getApplication(), null, log), log);
        File dir = _folder.newFolder("resources");
        cache.initialize(dir.getPath());
        File used = put(cache, dir, "used");
        File unused = put(cache, dir, "unused");

        ResourceChecker checker = new ResourceChecker(cache, new AppLoader(), log);
        // Lets the clock move on after the checker is created, so the get below is later in time
        // than the checker's creation.
        Thread.sleep(10);
        // Asking for a resource after the start is what marks it as used.
        cache.get("used");
        // run is called directly, so the cleanup has finished before the assertions.
        checker.run();

        assertTrue(used.exists());
        assertNotNull(cache.get("used"));
        assertFalse(unused.exists());
        assertNull(cache.get("unused"));
        // Non-null only if the run called removeOldApps on the loader.
        assertNotNull(_appsCutoff[0]);
    }

    /**
     * Creates an empty file named after the id and registers a resource pointing to it, with a
     * last usage one day in the past.
     */
    private static File put(DbResourceCache cache, File dir, String id) throws IOException {
        File file = new File(dir, id + ".png");
        // createNewFile returns true only when it made the file, which confirms the folder started
        // without it.
        assertTrue(file.createNewFile());
        Resource resource = new Resource();
        resource._id = id;
        resource.url = "http://127.0.0.1/" + id + ".png";
        resource.filePath = file.getPath();
        resource.lastUsage = DateTime.now().minusDays(1).toString();
        cache.put(resource);
        return file;
    }

    /**
     * An inner class so that removeOldApps can write the test's _appsCutoff; every other method
     * does nothing or returns null.
     */
    private class AppLoader implements IAppLoader {
        @Override
        public void initialize(String userAgentSuffix) {
        }

        @Override
        public void loadApp(AppDefinition appDef) {
        }

        @Override
        public void removeApp(AppDefinition appDef) {
        }

        @Override
        public void removeOldApps(ReadableInstant now) {
            _appsCutoff[0] = now;
        }

        @Override
        public void resetSchedule(List<AppDefinition> activeApps, ZoningData zones) {
        }

        @Override
        public AppSchedule getDefaultSchedule() {
            return null;
        }
    }
}
