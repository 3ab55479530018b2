package com.torsara.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torsara.player.host.BackendStandIn;
import com.torsara.player.host.PlayerHost;
import com.torsara.player.host.QueueStandIn;
import com.torsara.player.host.ShadowAndroidApplication;
import com.torsara.player.host.ShadowBaseDexClassLoader;
import com.torsara.player.host.ShadowDexClassLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the player under Robolectric against the backend stand-in (sample replies from
 * src/test/resources/backend) and ElasticMQ.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android",
        shadows = { ShadowAndroidApplication.class, ShadowBaseDexClassLoader.class, ShadowDexClassLoader.class },
        qualifiers = "w1920dp-h1080dp-land-mdpi")
public class MainActivityTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    private QueueStandIn _queue;
    private BackendStandIn _backend;
    private PlayerHost _host;

    @Before
    public void startStandIns() throws Exception {
        PlayerHost.prepareBackendFolder(_folder.getRoot());
        _queue = new QueueStandIn();
        _queue.start(0);
        _backend = new BackendStandIn(_folder.getRoot(), _queue);
        _backend.start(0);
        _host = new PlayerHost(_backend.getUrl());
    }

    @After
    public void stopStandIns() throws Exception {
        _host.stop();
        _backend.stop();
        _queue.stop();
    }

    @Test
    public void playModeLoadsTheScheduleAndSwitchesToItsApp() {
        _host.start(false);

        // The schedule's one app is a package holding SampleGame, which logs when it is resumed as the current game.
        assertTrue(PlayerHost.pump(60000, () -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("SampleGame resumed"))));
        assertTrue(_backend.getRequests().contains("GET schedule"));
    }

    @Test
    public void setupModeRegistersAndGoesOnToPlayMode() {
        _host.start(true);

        assertTrue(PlayerHost.pump(90000, () -> _backend.getRequests().contains("GET schedule")));
        assertTrue(_backend.getRequests().contains("GET setup"));
        assertEquals(PlayerHost.EDU_ID, _host.getSettings().getValue("eduid"));
        assertEquals(PlayerHost.EDU_TOKEN, _host.getSettings().getValue("edutoken"));
    }
}
