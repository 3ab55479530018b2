package com.torsara.player;

import com.torsara.player.host.BackendStandIn;
import com.torsara.player.host.PlayerHost;
import com.torsara.player.host.QueueStandIn;
import com.torsara.player.host.ShadowAndroidApplication;
import com.torsara.player.host.ShadowBaseDexClassLoader;
import com.torsara.player.host.ShadowDexClassLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the player under Robolectric against the backend stand-in (sample replies from
 * src/test/resources/backend, which a test may overwrite in _folder before it starts the player) and ElasticMQ.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android",
        shadows = { ShadowAndroidApplication.class, ShadowBaseDexClassLoader.class, ShadowDexClassLoader.class },
        qualifiers = "w1920dp-h1080dp-land-mdpi")
public abstract class PlayerTestBase {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    protected QueueStandIn _queue;
    protected BackendStandIn _backend;
    protected PlayerHost _host;

    @Before
    public void startStandIns() throws Exception {
        // The sample replies must be in place before the backend serves from the folder.
        PlayerHost.prepareBackendFolder(_folder.getRoot());
        _queue = new QueueStandIn();
        // Port 0 lets the system choose a free port; the same applies to the backend below.
        _queue.start(0);
        _backend = new BackendStandIn(_folder.getRoot(), _queue);
        _backend.start(0);
        // The player gets the backend's actual address, which is only known after it has started.
        _host = new PlayerHost(_backend.getUrl());
    }

    @After
    public void stopStandIns() throws Exception {
        // Stopped in the reverse order of starting, so the player does not outlive the services it
        // calls.
        _host.stop();
        _backend.stop();
        _queue.stop();
    }

    /** Pumps the player until a log line contains the text, for up to the given time. */
    protected static boolean waitForLog(String text, long millis) {
        // Unlike MessagingJobsTest.logged, this matches the text anywhere in a message, without an
        // appended newline.
        return PlayerHost.pump(millis, () -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg != null && log.msg.contains(text)));
    }
}
