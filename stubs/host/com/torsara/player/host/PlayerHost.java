/*
 * Stand-in for the device around the player (its settings companion app and its main thread),
 * used inside Robolectric by the start (PlayerRun) and by the tests: registers the settings
 * stand-in and seeds it for play mode (eduid, edutoken, environment, UseWebView and the endpoint
 * settings pointing at the backend stand-in) or setup mode (the endpoint settings only), builds
 * MainActivity with Robolectric (the device reports 2 GB of memory, half of it available), and
 * keeps the main looper running while the player works.
 * It also fills a backend folder with the sample replies and the sample app package.
 */
package com.torsara.player.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.torsara.player.MainActivity;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

public class PlayerHost {
    /** The registration play mode starts with; the sample setup reply hands out the same. */
    public static final String EDU_ID = "host-player-0000000001";
    public static final String EDU_TOKEN = "host-token";
    public static final String ENVIRONMENT = "Development";

    /** The sample package, under the backend folder, that the sample schedule names. */
    public static final String SAMPLE_PACKAGE = "apps/sample.zip";

    private static final String SAMPLE_REPLIES = "backend";
    private static final String[] ENDPOINT_SETTINGS = { "base_endpoint", "social_endpoint", "devices_endpoint", "old_devices_endpoint" };
    private static final long PUMP_MILLIS = 20;
    /** The memory the device reports: 2 GB, half of it available. */
    private static final long TOTAL_MEMORY = 2048L * 1024 * 1024;

    private final String _backendUrl;
    private SettingsContentProvider _settings;
    private ActivityController<MainActivity> _controller;

    public PlayerHost(String backendUrl) {
        _backendUrl = backendUrl;
    }

    /**
     * Copies the sample replies (the class path's backend/ folder) into the folder and builds the
     * sample package there; files already in the folder are kept.
     */
    public static void prepareBackendFolder(File folder) throws IOException {
        folder.mkdirs();
        URL replies = PlayerHost.class.getClassLoader().getResource(SAMPLE_REPLIES);
        if (replies != null && "file".equals(replies.getProtocol())) {
            File[] files;
            try {
                files = new File(replies.toURI()).listFiles();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            for (File file : files) {
                File target = new File(folder, file.getName());
                if (file.isFile() && !target.exists()) {
                    Files.copy(file.toPath(), target.toPath());
                }
            }
        }
        File samplePackage = new File(folder, SAMPLE_PACKAGE);
        if (!samplePackage.exists()) {
            SamplePackage.build(samplePackage);
        }
    }

    /**
     * Registers and seeds the settings stand-in, then builds MainActivity (created, started and
     * resumed) on the main thread.
     */
    public MainActivity start(boolean setupMode) {
        _settings = Robolectric.setupContentProvider(SettingsContentProvider.class, SettingsContentProvider.AUTHORITY);
        for (String key : ENDPOINT_SETTINGS) {
            seed(key, _backendUrl);
        }
        if (!setupMode) {
            seed("eduid", EDU_ID);
            seed("edutoken", EDU_TOKEN);
            seed("environment", ENVIRONMENT);
            seed("UseWebView", "true");
        }

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = TOTAL_MEMORY;
        memory.availMem = TOTAL_MEMORY / 2;
        memory.threshold = TOTAL_MEMORY / 16;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setMemoryInfo(memory);

        _controller = Robolectric.buildActivity(MainActivity.class).setup();
        return _controller.get();
    }

    public SettingsContentProvider getSettings() {
        return _settings;
    }

    /**
     * Runs the main looper for up to the given time, in step with the clock, and returns as soon
     * as the condition holds; returns the condition's last value.
     */
    public static boolean pump(long millis, BooleanSupplier until) {
        long end = System.currentTimeMillis() + millis;
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PUMP_MILLIS));
            try {
                Thread.sleep(PUMP_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return until.getAsBoolean();
            }
        }
        return true;
    }

    /**
     * Closes the app as the device would (pause, stop, destroy: MainActivity shuts the player down,
     * which takes its 6 s restart delay, and stops its network checker), then ends the render loop.
     * Called before the backend stand-in stops, so the player never falls back to an outside host.
     */
    public void stop() throws InterruptedException {
        if (_controller != null) {
            ShadowAndroidApplication shadow = Shadow.extract(_controller.get());
            _controller.pause().stop().destroy();
            shadow.exitLoop();
            _controller = null;
        }
    }

    private void seed(String key, String value) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        resolver.insert(SettingsContentProvider.CONTENT_URI, values);
    }
}
