/*
 * Robolectric tests that start the player through the base class's host and check its device-side
 * jobs. Before calling _host.start, each test sets up a condition, such as a reply file in the
 * temporary folder, a setting, no active network, low memory or a proxy selector. It then pumps
 * the player until a log line, a backend request, a stored setting or a shadowed broadcast or
 * activity start shows the expected result. The helpers at the end write reply files, read and
 * send application broadcasts, talk to the shell socket and send non-local HTTP to a closed
 * loopback port.
 */
package com.torsara.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.torsara.player.host.AppsContentProvider;
import com.torsara.player.host.PlayerHost;
import com.torsara.player.setup.SetupState;
import com.torsara.player.util.network.NetworkChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs the device side starts: registration, Wi-Fi setup, the shell, the network check,
 * language, maintenance, broadcasts from other apps and the EDID key.
 */
public class DeviceJobsTest extends PlayerTestBase {

    @Test
    public void setupReplyNotAssignedShowsThePhraseAndKeepsTheDeviceInSetup() throws Exception {
        reply("setup.json", "{ \"Success\": true, \"Result\": { \"State\": \"Unassigned\", \"SetupPhrase\": \"BLUE HORSE\" } }");
        MainActivity activity = _host.start(true);

        assertTrue(waitForLog("Setup phrase: BLUE HORSE", 30000));
        // The phrase is logged first, then the splash screen must settle in the ANDROID_PHRASE
        // state within 10 s.
        assertTrue(PlayerHost.pump(10000, () -> activity._splashScreen.getState() == SetupState.ANDROID_PHRASE));
        // The next poll gets the same reply: still no registration, no play mode.
        assertTrue(PlayerHost.pump(20000, () -> Collections.frequency(_backend.getRequests(), "GET setup") >= 2));
        // With no eduid stored, registration has not happened, even after two polls.
        assertNull(_host.getSettings().getValue("eduid"));
        assertFalse(_backend.getRequests().contains("GET schedule"));
    }

    @Test
    public void withoutANetworkSetupShowsTheWifiScreenAndSpaceOpensTheWifiSettings() {
        Application application = RuntimeEnvironment.getApplication();
        // Clearing the active network before start makes the device look offline, so setup stops
        // before any backend call, as the check below confirms.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = _host.start(true);

        assertTrue(waitForLog("to SIMPLE_WIFI_SETUP", 30000));
        assertFalse(_backend.getRequests().contains("GET setup"));

        // Space is fed straight to the current input processor, the same way a key press from a
        // remote arrives.
        Gdx.input.getInputProcessor().keyDown(Keys.SPACE);
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(application).getNextStartedActivity().getAction());
        // Opening Wi-Fi settings also sends this broadcast and finishes the activity, so all three
        // are checked.
        assertTrue(wasBroadcast("com.torsara.player.LONG_DELAY"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shellOnItsPortAnswersWithThePlayersAppsAndRejectsAnUnknownCommand() throws Exception {
        _host.start(false);
        assertTrue(waitForLog("SampleGame resumed", 60000));

        // Another run may hold the port for a while; the player retries its bind every 30 s.
        String answer = "";
        // A 150 s deadline leaves room for several of the 30 s bind retries.
        long end = System.currentTimeMillis() + 150000;
        // The loop ends only when one answer holds the rejection line and the player's log also
        // records the list command.
        while (!answer.contains("Invalid command(s) given") || !waitForLog("Shell command: list", 0)) {
            assertTrue("no answer on the shell port", System.currentTimeMillis() < end);
            // The shell call blocks for up to 2 s connecting and 10 s reading, so it runs on
            // another thread while this thread pumps the player, which has to run in order to
            // answer.
            CompletableFuture<String> reply = CompletableFuture.supplyAsync(() -> shell("list", "nosuchcommand"));
            PlayerHost.pump(20000, reply::isDone);
            answer = reply.getNow("");
            // A condition that is never true just lets the player run for one second between
            // attempts.
            PlayerHost.pump(1000, () -> false);
        }
        assertTrue(answer, answer.contains("sample"));
        assertTrue(answer, answer.contains("Invalid command(s) given - arg 0: nosuchcommand"));
    }

    @Test
    public void networkCheckPingsTheBackendAndReportsWhenItIsGone() throws Exception {
        ProxySelector proxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new NoInternet());
        try {
            MainActivity activity = _host.start(false);
            assertTrue(waitForLog("Connection restored.", 60000));
            assertTrue(_backend.getRequests().contains("GET ping"));

            // The backend goes away; the checker's next run finds no server and no internet.
            _backend.stop();
            ((NetworkChecker) activity._networkChecker).doPing();
            // These three lines come from the single doPing call made after the backend was
            // stopped.
            assertTrue(waitForLog("Could not ping Google", 10000));
            assertTrue(waitForLog("Connection lost.", 10000));
            assertTrue(waitForLog("No internet connection", 10000));
        } finally {
            _host.stop();
            ProxySelector.setDefault(proxySelector);
        }
    }

    @Test
    public void scheduleLanguageIsSavedAnnouncedAndRestartsThePlayer() {
        // A language languages.txt lacks: English texts stand in.
        _host.putSetting("com.torsara.player.language", "Spanish");
        _host.start(false);
        // The stored Spanish setting is applied at start, before the schedule arrives.
        assertTrue(waitForLog("Setting language to 'Spanish'", 30000));

        // The schedule says English.
        assertTrue(waitForLog("Language changed from 'Spanish' to 'English'", 60000));
        assertTrue(waitForLog("Changing language", 20000));
        assertEquals("English", _host.getSettings().getValue("com.torsara.player.language"));
        // Changing the language stores this restart reason, and the test pumps until it appears.
        assertTrue(PlayerHost.pump(20000, () -> "Updated settings".equals(_host.getSettings().getValue("reboot.Reason"))));
    }

    @Test
    public void lowMemoryShutsThePlayerDownWithItsReason() {
        // 50 * 1024 * 1024 = 52,428,800 bytes, set before start so the player's first memory check
        // sees it.
        _host.setAvailableMemory(50L * 1024 * 1024);
        _host.start(false);

        assertTrue(waitForLog("SystemAvailableMemory is too low", 30000));
        assertTrue(waitForLog("Killing process id", 20000));
        // The shutdown stores the same text it logs as reboot.Reason.
        assertEquals("SystemAvailableMemory is too low", _host.getSettings().getValue("reboot.Reason"));
    }

    @Test
    public void broadcastsOfOtherAppsAndAltEReachThePlayer() {
        // SET_TIMEZONE changes the process-wide Joda default, so it is saved here and restored in
        // finally.
        DateTimeZone zone = DateTimeZone.getDefault();
        // The setting must be in place before start for app-switch broadcasts to be sent.
        _host.putSetting("BroadcastAppSwitchInfo", "true");
        try {
            _host.start(false);
            assertTrue(waitForLog("SampleGame resumed", 60000));

            // App-switch info and version registration.
            assertTrue(PlayerHost.pump(5000, () -> sentIntents().stream().anyMatch(intent ->
                    "com.torsara.player.APP_SWITCH".equals(intent.getAction()) && "sample".equals(intent.getStringExtra("APP_NAME")))));
            // The query picks the player's own row by APPLICATION, and try-with-resources closes
            // the cursor.
            try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(AppsContentProvider.CONTENT_URI,
                    null, "APPLICATION = ?", new String[] { "com.torsara.player" }, null)) {
                assertTrue(row.moveToFirst());
                assertEquals(1, row.getInt(row.getColumnIndexOrThrow("VERSION")));
            }

            // Time zone; an unknown zone falls back to the player's default.
            send(new Intent("com.torsara.commandreceiver.SET_TIMEZONE").putExtra("timezone", "Europe/Paris"));
            assertTrue(PlayerHost.pump(5000, () -> "Europe/Paris".equals(DateTimeZone.getDefault().getID())));
            send(new Intent("com.torsara.commandreceiver.SET_TIMEZONE").putExtra("timezone", "Nowhere/Town"));
            // Nowhere/Town is not a zone id, so the zone ends up as America/Los_Angeles.
            assertTrue(PlayerHost.pump(5000, () -> "America/Los_Angeles".equals(DateTimeZone.getDefault().getID())));

            // Player update.
            send(new Intent("com.torsara.eduCommand.PLAYER_UPDATE"));
            assertTrue(PlayerHost.pump(5000, () -> "Player updated".equals(_host.getSettings().getValue("reboot.Reason"))));
            assertTrue(waitForLog("Updating the device", 10000));

            // EDID toggle.
            InputProcessor input = Gdx.input.getInputProcessor();
            // ALT is held down while E is pressed, then released so later keys are not read as ALT
            // combinations.
            input.keyDown(Keys.ALT_LEFT);
            input.keyDown(Keys.E);
            input.keyUp(Keys.ALT_LEFT);
            assertTrue(wasBroadcast("com.torsara.player.EDID"));
            assertTrue(waitForLog("EDID disabled, restarting", 10000));
        } finally {
            DateTimeZone.setDefault(zone);
        }
    }

    private void reply(String name, String json) throws IOException {
        Files.write(new File(_folder.getRoot(), name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static List<Intent> sentIntents() {
        // The shadow keeps every broadcast the application has sent during the test, so checks see
        // past broadcasts, not only new ones.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    private static boolean wasBroadcast(String action) {
        return sentIntents().stream().anyMatch(intent -> action.equals(intent.getAction()));
    }

    private static void send(Intent intent) {
        // The intent is sent through the application so that receivers the player registered get
        // it.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** Sends the lines to the shell port and returns what comes back within 10 s ("" if it is not served). */
    private static String shell(String... lines) {
        StringBuilder answer = new StringBuilder();
        try (Socket socket = new Socket()) {
            // The 2 s connect timeout makes an unserved port fail fast. The call is then caught
            // below and returns "".
            socket.connect(new InetSocketAddress(InetAddress.getLocalHost(), 8001), 2000);
            // If a read waits longer than 10 s it throws, and whatever was read until then is
            // returned.
            socket.setSoTimeout(10000);
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            for (String line : lines) {
                // The player's shell reads one command per line.
                out.write(line + "\n");
            }
            // The writer buffers, so nothing reaches the socket without this flush.
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                answer.append(line).append('\n');
                // The rejection is the last line expected, so reading stops here instead of
                // waiting for the socket to close or time out.
                if (line.contains("Invalid command(s) given")) {
                    break;
                }
            }
        } catch (IOException e) {
            // Not served (yet), or no full answer.
        }
        // After an IOException this still returns any lines read before the failure.
        return answer.toString();
    }

    /** A device without internet: any host but this machine is sent to a closed port here. */
    private static class NoInternet extends ProxySelector {
        private final Proxy _nowhere;

        NoInternet() throws IOException {
            int port;
            // Port 0 lets the system pick a free port on loopback. The socket is closed at once,
            // so nothing listens there and connections through the proxy fail.
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = socket.getLocalPort();
            }
            _nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        }

        @Override
        public List<Proxy> select(URI uri) {
            String host = uri.getHost();
            // Only these two literal host names bypass the proxy. Any other host, including a
            // loopback address written another way, goes to the closed port.
            boolean local = "127.0.0.1".equals(host) || "localhost".equals(host);
            return Collections.singletonList(local ? Proxy.NO_PROXY : _nowhere);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }
}
