package com.torsara.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torsara.player.host.PlayerHost;

import org.junit.Test;

/**
 * Starts the player in play mode and in setup mode.
 */
public class MainActivityTest extends PlayerTestBase {

    /**
     * Play mode needs no registration and goes straight to the schedule in the backend folder.
     */
    @Test
    public void playModeLoadsTheScheduleAndSwitchesToItsApp() {
        _host.start(false);

        // The schedule's one app is a package holding SampleGame, which logs when it is resumed as the current game.
        assertTrue(waitForLog("SampleGame resumed", 60000));
        assertTrue(_backend.getRequests().contains("GET schedule"));
    }

    @Test
    public void setupModeRegistersAndGoesOnToPlayMode() {
        _host.start(true);

        // Registration comes before the first schedule request, so once the schedule is asked for,
        // the setup request and the stored ids should already be there.
        assertTrue(PlayerHost.pump(90000, () -> _backend.getRequests().contains("GET schedule")));
        assertTrue(_backend.getRequests().contains("GET setup"));
        assertEquals(PlayerHost.EDU_ID, _host.getSettings().getValue("eduid"));
        assertEquals(PlayerHost.EDU_TOKEN, _host.getSettings().getValue("edutoken"));
    }
}
