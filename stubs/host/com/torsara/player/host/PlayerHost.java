/*
 * Stand-in for the device around the player (its settings companion app and its main thread),
 * used inside Robolectric by the start (PlayerRun) and by the tests: registers the settings
 * stand-in and seeds it for play mode (eduid, edutoken, environment, UseWebView and the endpoint
 * settings pointing at the backend stand-in) or setup mode (the endpoint settings only), builds
 * MainActivity with Robolectric (the device reports 2 GB of memory, half of it available), and
 * keeps the main looper running while the player works.
 * It also fills a backend folder with the sample replies and the sample app package, registers
 * the device's version table (AppsContentProvider), takes settings and the available memory a test
 * gives the device before the start, and, as the end of the player's process would, closes the
 * player's shell port when it stops.
 * When the player ends its process (Process.killProcess), restart() does what the device does: the
 * process's threads end where they are, its messages on the main thread and its receivers go, its
 * shell port closes, and MainActivity starts again with the same settings, files and databases.
 */
package com.torsara.player.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.torsara.player.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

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
    private final Map<String, String> _deviceSettings = new LinkedHashMap<>();
    private long _availableMemory = TOTAL_MEMORY / 2;
    private SettingsContentProvider _settings;
    private ActivityController<MainActivity> _controller;
    /** The threads that ran before the player's process started; the others are the process's. */
    private Set<Thread> _threadsBefore;
    /** The threads of an ended process that have yet to end. */
    private final Set<Thread> _ending = ConcurrentHashMap.newKeySet();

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

    /** A setting the device holds when the player starts, seeded after the mode's own. */
    public void putSetting(String key, String value) {
        _deviceSettings.put(key, value);
    }

    /** The memory the device reports available when the player starts (default: half of 2 GB). */
    public void setAvailableMemory(long bytes) {
        _availableMemory = bytes;
    }

    /**
     * Registers and seeds the settings stand-in and registers the version table, then builds
     * MainActivity (created, started and resumed) on the main thread.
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
        for (Map.Entry<String, String> setting : _deviceSettings.entrySet()) {
            seed(setting.getKey(), setting.getValue());
        }
        Robolectric.setupContentProvider(AppsContentProvider.class, AppsContentProvider.AUTHORITY);

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = TOTAL_MEMORY;
        memory.availMem = _availableMemory;
        memory.threshold = TOTAL_MEMORY / 16;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setMemoryInfo(memory);

        return startProcess();
    }

    private MainActivity startProcess() {
        _threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
        _controller = Robolectric.buildActivity(MainActivity.class).setup();
        return _controller.get();
    }

    /** True once the player has ended its process (Process.killProcess of its own pid). */
    public boolean hasEnded() {
        // Robolectric's killProcess only records the pid, unlike a device, where the process ends;
        // the end is seen here, and restart() acts it out.
        return ShadowProcess.wasKilled(Process.myPid());
    }

    /**
     * Brings the player back after it ended its process, as the device does: nothing of the ended
     * process runs on (its threads end where they are, with the pools and timers they serve, its
     * messages left on the main thread and its broadcast receivers go, its shell port closes, and
     * it gets no lifecycle calls), then MainActivity starts again. The settings stand-in, the
     * version table and the app's files and databases stay as the player left them.
     */
    public MainActivity restart() throws InterruptedException {
        endThreads();
        Shadow.<ShadowPausedMessageQueue>extract(Looper.getMainLooper().getQueue()).reset();
        shadowOf(RuntimeEnvironment.getApplication()).clearRegisteredReceivers();
        endShell(_controller.get());
        ShadowProcess.clearKilledProcesses();
        return startProcess();
    }

    /**
     * Ends every thread the process started (those that carry the player's class loader); a pool's
     * worker shuts its pool down first, so that no worker takes its place. A thread in a blocking
     * call does not take its end until the call returns, so a daemon ends it again until it has
     * ended; meanwhile what it writes to the log is dropped, as the process is gone.
     */
    @SuppressWarnings({ "deprecation", "removal" })
    private void endThreads() throws InterruptedException {
        ClassLoader process = Thread.currentThread().getContextClassLoader();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!_threadsBefore.contains(thread) && thread != Thread.currentThread() && thread.getContextClassLoader() == process) {
                Object target = ReflectionHelpers.getField(thread, "target");
                if (target != null && "java.util.concurrent.ThreadPoolExecutor$Worker".equals(target.getClass().getName())) {
                    ReflectionHelpers.<ExecutorService>getField(target, "this$0").shutdownNow();
                }
                thread.setUncaughtExceptionHandler((t, e) -> { });
                _ending.add(thread);
            }
        }
        if (!(ShadowLog.stream instanceof LogOfLiveThreads)) {
            ShadowLog.stream = new LogOfLiveThreads(ShadowLog.stream, _ending);
        }
        Thread end = new Thread(() -> {
            while (!_ending.isEmpty()) {
                for (Thread thread : _ending) {
                    if (thread.isAlive()) {
                        thread.stop();
                    } else {
                        _ending.remove(thread);
                    }
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "End of the player's process");
        end.setDaemon(true);
        end.start();
        for (Thread thread : _ending) {
            thread.join(100);
        }
    }

    /** The log without what the threads of an ended process write. */
    private static class LogOfLiveThreads extends PrintStream {
        LogOfLiveThreads(final PrintStream log, final Set<Thread> ended) {
            super(new OutputStream() {
                @Override
                public void write(int b) {
                    if (!ended.contains(Thread.currentThread())) {
                        log.write(b);
                    }
                }

                @Override
                public void write(byte[] bytes, int offset, int length) {
                    if (!ended.contains(Thread.currentThread())) {
                        log.write(bytes, offset, length);
                    }
                }
            }, true);
        }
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
            endShell(_controller.get());
            _controller = null;
        }
    }

    /**
     * What the end of the process does to the player's shell on a device: its port closes and its
     * thread takes no more clients (here it is left waiting for its socket factory for good), so
     * a later start in this JVM can bind the port again.
     */
    private static void endShell(MainActivity activity) throws InterruptedException {
        if (activity._shell == null) {
            return;
        }
        final Object factory = ReflectionHelpers.getField(activity._shell, "_socketFactory");
        final Object lock = ReflectionHelpers.getField(factory, "_startLock");
        final CountDownLatch closed = new CountDownLatch(1);
        Thread end = new Thread(() -> {
            synchronized (lock) {
                ServerSocket socket = ReflectionHelpers.getField(factory, "_serverSocket");
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    // Closed already.
                }
                closed.countDown();
                while (true) {
                    try {
                        Thread.sleep(Long.MAX_VALUE);
                    } catch (InterruptedException e) {
                        // Keeps the factory's lock, as a process that is gone would.
                    }
                }
            }
        }, "Ended player's shell");
        end.setDaemon(true);
        end.start();
        // A factory still waiting to bind holds its lock; the port is closed once it lets go.
        closed.await(1, TimeUnit.SECONDS);
    }

    private void seed(String key, String value) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        resolver.insert(SettingsContentProvider.CONTENT_URI, values);
    }
}
