/*
 * Stand-in for the device's launch of the player: the Robolectric-hosted start class that
 * PlayerStart runs with JUnitCore. It builds MainActivity (see PlayerHost) against the stand-ins
 * PlayerStart started, prints the player's log (android.util.Log) to standard output and where
 * the shell, the backend folder and the queue are, and keeps the player running for
 * player.seconds seconds, or until the process is stopped when that is 0. When the player ends its
 * process, the device starts it again (PlayerHost.restart) within the same time.
 */
package com.torsara.player.host;

import com.torsara.player.MainActivity;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android",
        shadows = { ShadowAndroidApplication.class, ShadowBaseDexClassLoader.class, ShadowDexClassLoader.class, ShadowBrowserWebView.class },
        qualifiers = "w1920dp-h1080dp-land-mdpi")
public class PlayerRun {

    @Test
    public void run() throws Exception {
        boolean setupMode = "setup".equalsIgnoreCase(System.getProperty(PlayerStart.MODE, "play"));
        long seconds = Long.getLong(PlayerStart.SECONDS, 0);

        ShadowLog.stream = System.out;
        PlayerHost host = new PlayerHost(System.getProperty(PlayerStart.BACKEND_URL));
        MainActivity activity = host.start(setupMode);

        System.out.println();
        System.out.println("==== Player started in " + (setupMode ? "setup" : "play") + " mode"
                + (seconds > 0 ? " for " + seconds + " s" : " (stop with Ctrl+C)") + " ====");
        System.out.println("Shell:   " + InetAddress.getLocalHost().getHostAddress() + ":" + activity._config.getString("shell_port"));
        System.out.println("Backend: " + System.getProperty(PlayerStart.BACKEND_URL) + " answers from " + System.getProperty(PlayerStart.BACKEND)
                + " (POST bodies go to its posted/ folder)");
        System.out.println("Queue:   " + System.getProperty(PlayerStart.QUEUE_URLS) + " (ElasticMQ at " + System.getProperty(PlayerStart.SQS_URL) + ")");
        System.out.println("Storage: " + com.badlogic.gdx.Gdx.files.getExternalStoragePath());
        System.out.println();

        long end = System.currentTimeMillis() + (seconds > 0 ? seconds * 1000 : Long.MAX_VALUE / 2);
        while (PlayerHost.pump(end - System.currentTimeMillis(), host::hasEnded)) {
            System.out.println("==== The player ended its process; the device starts it again ====");
            host.restart();
        }
        host.stop();
    }
}
