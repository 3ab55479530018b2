package com.torsara.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torsara.player.host.PlayerHost;
import com.torsara.player.host.SamplePackage;
import com.torsara.player.recorder.RecordingInterval;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * What reaches the player over its queue (remote commands, CAP alerts) and what it sends back
 * (heartbeats, proof-of-play reports), plus the settings the server pushes with the schedule.
 * Queue messages are SQS bodies {"RoutingKey", "Body"} sent to the player's queue.
 */
public class MessagingJobsTest extends PlayerTestBase {
    private static final String QUEUE = "player";
    /**
     * The routing key for remote commands names this player's EduId, so commands for other players
     * do not match.
     */
    private static final String COMMANDS = "PlayerCommands." + PlayerHost.EDU_ID + ".Server";

    /**
     * %1$s is the app id and fills Id, AppId and Name. %2$s is extra fields ending in a comma.
     * %3$d is the play duration. For example, app("emergency", ..., 5) gives Id "emergency-1".
     */
    private static final String APP = "{\"Id\":\"%1$s-1\",\"AppId\":\"%1$s\",\"Name\":\"%1$s\",\"AppVersion\":1,%2$s"
            + "\"AppScheduling\":{\"PlaySetting\":{\"PlayType\":\"Duration\",\"Value\":%3$d},\"UsesAvgRoundTime\":true,\"CanWorkOffline\":true},"
            + "\"Themes\":[],\"Triggers\":[{\"TriggerType\":\"TimePercentage\",\"Percentage\":100}]}";

    /** The sample package's app; FEEDS is its list of social feeds. */
    private static final String SAMPLE = app("sample", "\"ClassName\":\"" + SamplePackage.CLASS_NAME + "\","
            + "\"AppLocationUrl\":\"${backend}/apps/sample.zip\",\"Assets\":[],\"Feeds\":[FEEDS],", 60);

    @Test
    public void alertsAndCommandsFromTheQueue() throws Exception {
        // The backend holds one CAP alert for the emergency app; the sample app follows a social feed.
        write("alerts.json", "{\"Success\":true,\"Result\":[{\"CapId\":\"cap-1\",\"AssetId\":\"cap-asset\",\"Headline\":\"Storm\"}]}");
        // "[]" leaves EduSettings empty; the two apps are the sample app with one feed and the
        // emergency app whose asset the alert names.
        schedule("[]", SAMPLE.replace("FEEDS", "{\"Id\":\"feed-1\",\"SocialNetwork\":\"Twitter\",\"IsActive\":true,\"ProfanityLevel\":\"Off\"}"),
                app("emergency", "\"AppUrl\":\"${backend}/emergency.html\",\"Assets\":[{\"Id\":\"cap-asset\",\"Value\":\"{}\",\"Duration\":30}],\"Feeds\":[],", 5));
        MainActivity activity = _host.start(false);
        // Messages are sent only after this, so clearing the queue cannot remove them.
        assertTrue(waitForLog("Cleared the SQS queue", 60000));

        // CapAlertLoader's alert starts the emergency app, whose page gets the alert as its trigger.
        for (WebView page : startPages(activity, "/emergency.html", "Switched to app 'emergency'", 60000)) {
            // Every emergency page that started is asked, since more than one view may load the
            // same page.
            sendFromPage(page, "{\"service\":\"app\",\"action\":\"get-trigger\",\"token\":\"t1\"}");
        }
        assertTrue(waitForLog("{\"token\":\"t1\",\"payload\":{\"reason\":\"Event\",\"data\":{", 5000));
        assertTrue(logged("Storm"));

        // An alert message of an unknown type is dropped; the cancel ends the alert and the sample app returns.
        send("CapAlerts", "{\"MessageType\":\"Warning\",\"Alert\":{\"CapId\":\"cap-1\",\"AssetId\":\"cap-asset\"}}");
        // The message was taken from the queue; what follows checks that nothing came of it.
        assertTrue(waitForLog("[CapAlertConsumer] onMessage", 30000));
        // The condition never holds, so this only lets eight seconds of player time run before the
        // check below.
        PlayerHost.pump(8000, () -> false);
        assertFalse(logged("Switched to app 'sample'"));
        send("CapAlerts", "{\"MessageType\":\"Cancel\",\"Alert\":{\"CapId\":\"cap-1\",\"AssetId\":\"cap-asset\"}}");
        assertTrue(waitForLog("Switched to app 'sample'", 30000));

        // An empty command is ignored; the others run.
        command("");
        command("displayidentifier 'Lobby' 'Screen 1'");
        assertTrue(waitForLog("Lobby / Screen 1", 30000));
        command("clearitems feed-1");
        assertTrue(waitForLog("[FeedId: feed-1] Cleared feed.", 30000));
        command("resetwifi");
        assertTrue(waitForLog("Tried to reset wifi on non-xu3 device.", 30000));
        command("reloadschedule");
        // One schedule request comes from start-up and the second from reloadschedule.
        assertTrue(PlayerHost.pump(30000, () -> Collections.frequency(_backend.getRequests(), "GET schedule") == 2));
        // With "\n" appended by logged(), "Received command: \n" matches only a line ending right
        // after the prefix, that is, an empty command that was run.
        assertFalse(logged("[CommandConsumer] Received command: \n") || logged("[CommandConsumer] onMessage"));
    }

    @Test
    public void settingsFromTheServerPlayReportsAndHeartbeats() throws Exception {
        // The sample app reports a play each time it is shown, once the server has set where reports go.
        schedule("[{\"Name\":\"ProofOfPlayReceiptUrl\",\"Value\":\"${backend}/proofofplay\"}]", SAMPLE.replace("FEEDS", ""));
        // A short heartbeat interval lets a heartbeat arrive within the wait below.
        _host.putSetting("HeartbeatInterval", "5");
        // Right after registration the pushed settings are kept without a restart.
        _host.start(true);

        assertTrue(PlayerHost.pump(90000, () -> (_backend.getUrl() + "proofofplay").equals(_host.getSettings().getValue("ProofOfPlayReceiptUrl"))));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.torsara.player.SETTINGS_CHANGED".equals(intent.getAction())));

        // The heartbeat queue gets the player's metrics, values included.
        List<String> heartbeats = new ArrayList<>();
        // receive may return several bodies or none; the loop collects until at least one has
        // come.
        assertTrue(PlayerHost.pump(60000, () -> {
            try {
                heartbeats.addAll(_queue.receive("heartbeat"));
            } catch (IOException e) {
                // The pump condition cannot throw a checked exception, so the IOException is
                // wrapped.
                throw new IllegalStateException(e);
            }
            return !heartbeats.isEmpty();
        }));
        String heartbeat = heartbeats.get(0);
        assertTrue(heartbeat, heartbeat.contains("\"EduId\":\"" + PlayerHost.EDU_ID + "\"") && heartbeat.contains("\"PlayerUptime\""));

        // The app's play is posted once its minute is over.
        assertTrue(PlayerHost.pump(130000, () -> _backend.getRequests().contains("POST proofofplay")));
        File[] posted = new File(_folder.getRoot(), "posted").listFiles((dir, name) -> name.startsWith("proofofplay"));
        String report = new String(Files.readAllBytes(posted[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("\"deviceId\":\"" + PlayerHost.EDU_ID + "\"")
                && report.contains("\"assetId\":\"sample\"") && report.contains("\"playCount\":1"));
    }

    @Test
    public void playReportWindowsOfHoursStartOnTheHour() {
        // A four-hour window holding 14:37:20 or 12:37:20 starts at 12:00, with minutes and
        // seconds dropped.
        RecordingInterval fourHours = new RecordingInterval(4, "Hours");
        DateTime noon = new DateTime(2026, 12, 13, 12, 0);
        assertEquals(noon, fourHours.getStartTime(new DateTime(2026, 12, 13, 14, 37, 20)));
        assertEquals(noon, fourHours.getStartTime(new DateTime(2026, 12, 13, 12, 37, 20)));
    }

    /**
     * The text goes into the JSON unescaped, so it must hold no double quotes or backslashes;
     * arguments use single quotes.
     */
    private void command(String text) throws IOException {
        send(COMMANDS, "{\"Command\":\"" + text + "\"}");
    }

    private void send(String routingKey, String body) throws IOException {
        // The body is inserted as raw JSON, not as a string.
        _queue.send(QUEUE, "{\"RoutingKey\":\"" + routingKey + "\",\"Body\":" + body + "}");
    }

    private static boolean logged(String text) {
        // Appending "\n" lets a search text ending in "\n" match only at the end of a message;
        // waitForLog does not do this.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg != null && (log.msg + "\n").contains(text));
    }

    private static String app(String id, String fields, int seconds) {
        return String.format(APP, id, fields, seconds);
    }

    /**
     * eduSettings is JSON array text; the apps are joined with commas into AppInstanceResponses.
     */
    private void schedule(String eduSettings, String... apps) throws IOException {
        write("schedule.json", "{\"Success\":true,\"Result\":{\"Language\":\"English\",\"Locale\":\"en-us\",\"ProfanityFilterLevel\":\"Off\","
                + "\"EduSettings\":" + eduSettings + ",\"AppInstanceResponses\":[" + String.join(",", apps) + "]}}");
    }

    private void write(String name, String text) throws IOException {
        Files.write(new File(_folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Acts as the browser and the page's script for every system web view that loads the path
     * (the WebView loads nothing here): finishes the load and sends the page's start over its
     * bridge, until the log shows the text. Returns the views it started.
     */
    private static List<WebView> startPages(MainActivity activity, String path, String text, long millis) {
        // Kept across pump rounds so that each view is started only once.
        List<WebView> started = new ArrayList<>();
        assertTrue(text, PlayerHost.pump(millis, () -> {
            List<WebView> views = new ArrayList<>();
            findViews(activity.getWindow().getDecorView(), path, views);
            for (WebView view : views) {
                // A view is driven only after the player has attached its bridge.
                if (!started.contains(view) && shadowOf(view).getJavascriptInterface("_epBridge") != null) {
                    shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
                    sendFromPage(view, "{\"service\":\"app\",\"action\":\"start\",\"token\":\"s1\"}");
                    started.add(view);
                }
            }
            // Views that appear while waiting are still started, until the text is logged.
            return logged(text);
        }));
        return started;
    }

    /** The page calls _epBridge.send(json) on the object the player attached; a page gone sends nothing. */
    private static void sendFromPage(WebView view, String json) {
        Object bridge = shadowOf(view).getJavascriptInterface("_epBridge");
        // A null bridge means the page is gone, so the message is dropped rather than failing.
        if (bridge == null) {
            return;
        }
        try {
            Method send = bridge.getClass().getMethod("send", String.class);
            // The bridge class may not be public, so reflection must be allowed past access
            // checks.
            send.setAccessible(true);
            send.invoke(bridge, json);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void findViews(View view, String path, List<WebView> views) {
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            // Only the path end is compared, so the backend's host and port do not matter.
            if (url != null && url.endsWith(path)) {
                views.add((WebView) view);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findViews(((ViewGroup) view).getChildAt(i), path, views);
            }
        }
    }
}
