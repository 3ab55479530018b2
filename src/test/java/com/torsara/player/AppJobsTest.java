/*
 * Runs whole-player scenarios on top of PlayerTestBase. Each test compiles app packages from the
 * GAME template with game, writes the schedule JSON with schedule and app, and starts the host. It
 * then proves each step by waiting for a log line. Commands and events reach the player as queue
 * messages sent to QUEUE, and the backend's request list shows what the player fetched. The tests
 * depend on the logged texts and their order, so changing a log message breaks them.
 */
package com.torsara.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.badlogic.gdx.Gdx;
import com.torsara.common.database.ISqlConnection;
import com.torsara.common.database.JsonDataItem;
import com.torsara.common.database.SqlConnectionFactory;
import com.torsara.common.logging.AndroidLogWriter;
import com.torsara.common.logging.Log;
import com.torsara.common.logging.LogConfig;
import com.torsara.player.host.PlayerHost;
import com.torsara.player.host.SamplePackage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app jobs through the whole player: playing and switching the schedule, native app packages,
 * video, touch, clean-up, events and app infos. Each test writes its own schedule and app packages
 * into the backend folder.
 */
public class AppJobsTest extends PlayerTestBase {
    /** The queue the sample connect reply names. */
    private static final String QUEUE = "player";

    /** A hosted app with an empty screen; INIT and RESUME are filled in by each test. */
    private static final String GAME = """
            package com.torsara.jobs;

            import com.badlogic.gdx.ScreenAdapter;
            import com.torsara.sdk.hosting.AppState;
            import com.torsara.sdk.hosting.HostedGame;
            import com.torsara.sdk.interfaces.*;
            import com.torsara.sdk.model.video.VideoPlayback;

            public class NAME extends HostedGame {
                private ILog _log;
                private IServiceProvider _services;

                @Override
                public void initialize(IServiceProvider services) {
                    _services = services;
                    _log = services.getLog();
                    INIT
                    services.getAppStatusListener().onStateChanged(AppState.Ready);
                }

                @Override
                public int getVersion() {
                    return 1;
                }

                @Override
                public void create() {
                    setScreen(new ScreenAdapter());
                }

                @Override
                public void resume() {
                    super.resume();
                    _log.info("NAME resumed");
                    RESUME
                }
            }
            """;

    /**
     * Starts with no schedule file, so the player falls back to the app saved in its database.
     * Reload commands then swap in a two-app schedule and finally an empty one.
     */
    @Test
    public void defaultScheduleThenTheLoadedScheduleSwitchesAppsWithATransition() throws Exception {
        game("alpha", "AlphaGame", "", "", Collections.emptyMap());
        game("beta", "BetaGame", "", "", Collections.emptyMap());
        // The apps a previous run saved for offline play, and no schedule from the server yet.
        String alpha = app("alpha", "AlphaGame", 3, "");
        Log log = new Log("Test", new AndroidLogWriter(new LogConfig()));
        SqlConnectionFactory database = new SqlConnectionFactory(RuntimeEnvironment.getApplication(), null, log);
        database.ensureTableExists("apps", JsonDataItem.class);
        ISqlConnection connection = database.create();
        // The row id alpha-1 matches the Id that app builds. The ${backend} placeholder is
        // replaced by hand with the backend URL minus any trailing slash, because the app JSON
        // already puts a slash after it.
        connection.insert("apps", JsonDataItem.create("alpha-1", alpha.replace("${backend}", _backend.getUrl().replaceFirst("/$", ""))));
        connection.close();
        // The assert fails if there was no schedule.json to delete. Without that file the player
        // has only the saved app to play.
        assertTrue(new File(_folder.getRoot(), "schedule.json").delete());
        _host.start(false);

        assertTrue(waitForLog("Loading app 'alpha' in default schedule.", 30000));
        assertTrue(waitForLog("AlphaGame resumed", 30000));
        // The reload command is sent only after this line, so it cannot be among the messages
        // dropped when the queue is cleared.
        assertTrue(waitForLog("Cleared the SQS queue", 30000));

        // alpha is reused here with its ${backend} placeholder, as in every schedule this class
        // writes. Three-second play times keep the switch to beta quick.
        schedule(alpha, app("beta", "BetaGame", 3, ""));
        reloadSchedule();
        assertTrue(waitForLog("Received schedule with 2 apps.", 30000));
        assertTrue(waitForLog("Game: TransitionGame.", 30000));
        assertTrue(waitForLog("BetaGame resumed", 10000));

        // No arguments give an empty AppInstanceResponses array, which the player reports as 0
        // apps and answers with the null app.
        schedule();
        reloadSchedule();
        assertTrue(waitForLog("Received schedule with 0 apps.", 30000));
        assertTrue(waitForLog("Switching to null app because we have nothing else to play.", 10000));
    }

    @Test
    public void nativeAppGetsItsPackageThemeAndServices() throws Exception {
        // The package ships Color plain in its theme values, while theme.json answers blue. The
        // logged blue shows that the fetched theme for ThemeId wins over the packaged default.
        game("themed", "ThemedGame", "_log.info(\"ThemedGame Color=%s\", services.getSkinInfo().getString(\"Color\"));", "",
                Collections.singletonMap("assets/theme/values.json", "{\"Color\":\"plain\"}"));
        // Result is itself a JSON string, hence the doubled escaping of the inner object.
        Files.write(new File(_folder.getRoot(), "theme.json").toPath(),
                "{ \"Success\": true, \"Result\": \"{\\\"Color\\\":\\\"blue\\\"}\" }".getBytes(StandardCharsets.UTF_8));
        // The second app's package does not hold the class the schedule names.
        game("broken", "BrokenGame", "", "", Collections.emptyMap());
        // extra begins with a comma because app inserts it right after the Triggers array.
        schedule(app("themed", "ThemedGame", 60, ", \"ThemeId\": \"blue\""), app("broken", "MissingGame", 60, ""));
        _host.start(false);

        assertTrue(waitForLog("ThemedGame Color=blue", 60000));
        assertTrue(waitForLog("ThemedGame resumed", 10000));
        // The failure is tagged with the app id, broken, not with the class name.
        assertTrue(waitForLog("[broken] App did not instantiate properly.", 30000));
        assertTrue(_backend.getRequests().contains("GET theme"));
    }

    @Test
    public void hostedAppPlaysAVideo() throws Exception {
        // INIT calls setVideo during initialize and expects it to be refused with
        // VideoPlayerException, caught as a RuntimeException. RESUME sets the video again with a
        // listener that starts playback once the video is prepared and logs either completion or
        // an error code.
        game("video", "VideoGame",
                "try { services.getVideoPlayer().setVideo(new VideoPlayback(\"video.mp4\", 0, 0, 640, 360, null), null); }"
                        + " catch (RuntimeException e) { _log.info(\"VideoGame refused: %s\", e.getClass().getSimpleName()); }",
                "_services.getVideoPlayer().setVideo(new VideoPlayback(\"video.mp4\", 0, 0, 640, 360, null), new IVideoListener() {"
                        + " public void onVideoPrepared(VideoPlayback v) { _services.getVideoPlayer().startPlayback(1); }"
                        + " public void onVideoComplete(VideoPlayback v) { _log.info(\"VideoGame video complete\"); }"
                        + " public void onVideoError(VideoPlayback v, String code) { _log.info(\"VideoGame video error %s\", code); } });",
                Collections.emptyMap());
        schedule(app("video", "VideoGame", 60, ""));
        // The device's decoder knows the app's video file (under the player's storage) as a one-second video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(Gdx.files.getExternalStoragePath() + "video.mp4"))
                ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
        // The returned activity gives reflective access to the game host's video renderer.
        MainActivity activity = _host.start(false);

        assertTrue(waitForLog("VideoGame refused: VideoPlayerException", 60000));
        assertTrue(waitForLog("Video prepared for: video.mp4", 30000));
        // The video's first frame reaches the surface texture, as the decoder would deliver it.
        SurfaceTexture.OnFrameAvailableListener renderer = ReflectionHelpers.getField(activity._gameHost, "_videoRenderer");
        // After this frame, the one-second media info set above lets playback run to its end,
        // which the listener logs.
        renderer.onFrameAvailable(null);
        assertTrue(waitForLog("VideoGame video complete", 20000));
    }

    @Test
    public void touchBringsTheTouchAppToTheFront() throws Exception {
        Files.write(new File(_folder.getRoot(), "page.html").toPath(), "<html><body>Touch</body></html>".getBytes(StandardCharsets.UTF_8));
        // The sample app plays first. The second entry is a touchable webpage app with an
        // Interaction trigger, whose asset Value is a JSON string holding the page URL.
        schedule(sampleApp(),
                "{ \"Id\": \"webpage-1\", \"AppId\": \"webpage\", \"Name\": \"Touch\", \"AppVersion\": 1, \"IsTouchable\": true, "
                        + "\"AppScheduling\": { \"PlaySetting\": { \"PlayType\": \"Duration\", \"Value\": 60 }, \"UsesAvgRoundTime\": true, \"CanWorkOffline\": true }, "
                        + "\"Assets\": [ { \"Id\": \"touch-asset\", \"Order\": 1, \"Duration\": 60, "
                        + "\"Value\": \"{\\\"Url\\\":\\\"${backend}/page.html\\\",\\\"IsTouchable\\\":true}\" } ], "
                        + "\"Themes\": [], \"Feeds\": [], \"Triggers\": [ { \"TriggerType\": \"Interaction\" } ] }");
        _host.start(false);

        assertTrue(waitForLog("SampleGame resumed", 60000));
        assertTrue(waitForLog("[webpage] App is ready.", 30000));
        // A touch release at (960, 540) goes straight to the current input processor, which should
        // bring the touchable app forward.
        Gdx.input.getInputProcessor().touchUp(960, 540, 0, 0);
        assertTrue(waitForLog("[webpage] Enabling touch and switching to app.", 10000));
        assertTrue(waitForLog("Switching to app 'webpage'.", 10000));
    }

    @Test
    public void unusedAppsAndTheirDataAreRemoved() throws Exception {
        // Left from apps an earlier schedule had: class-loading data and a package folder.
        File oldData = new File(RuntimeEnvironment.getApplication().getDir("dex", Context.MODE_PRIVATE), "old-1_1");
        // Created before start so that the start-up clean-up finds it. Its removal is checked
        // within a second of SampleGame resuming.
        assertTrue(oldData.mkdirs());
        MainActivity activity = _host.start(false);
        // This package folder outlives start-up and is removed only when the resource checker
        // runs. The sample's own folder, used by the current schedule, must stay.
        File oldPackage = new File(Gdx.files.getExternalStoragePath(), "apps/old-1_1");
        assertTrue(oldPackage.mkdirs());

        assertTrue(waitForLog("SampleGame resumed", 60000));
        assertTrue(waitForLog("Removing data of app 'old-1_1'.", 1000));
        assertFalse(oldData.exists());
        // The check the player runs an hour after its start.
        activity._resourceChecker.run();
        assertFalse(oldPackage.exists());
        assertTrue(new File(Gdx.files.getExternalStoragePath(), "apps/sample-1_1").isDirectory());
    }

    /**
     * One app listens for player events sent over the queue. The app infos then name a different
     * package URL, which makes the player fetch it and flag the app for restart.
     */
    @Test
    public void hostedAppHearsEventsAndAppInfosUpdateItsPackage() throws Exception {
        String init = "services.getEventProvider().connect(new IEventListener() {"
                + " public void onEvent(String id, boolean isOn) { _log.info(\"EventGame heard %s=%s\", id, isOn); } });";
        game("events", "EventGame", init, "", Collections.emptyMap());
        // A second package with the same class, served as events-2.zip, is the one the app infos
        // point to.
        game("events-2", "EventGame", init, "", Collections.emptyMap());
        schedule(app("events", "EventGame", 60, ""));
        Files.write(new File(_folder.getRoot(), "appinfos.json").toPath(), ("{ \"Success\": true, \"Result\": [ { \"AppId\": \"events\", "
                + "\"AppUrl\": \"${backend}/apps/events-2.zip\", \"IconUrl\": \"${backend}/events.png\", \"IsWebpageExtension\": false, \"HasGraphics\": false, "
                + "\"Scheduling\": { \"PlaySetting\": { \"PlayType\": \"Duration\", \"Value\": 60 }, \"UsesAvgRoundTime\": true, \"CanWorkOffline\": true } } ] }")
                .getBytes(StandardCharsets.UTF_8));
        _host.start(false);

        assertTrue(waitForLog("EventGame resumed", 60000));
        assertTrue(waitForLog("Cleared the SQS queue", 30000));
        // Event messages carry this routing key, and the body is a JSON string inside the message
        // JSON.
        String routingKey = "PlayerEvents." + PlayerHost.EDU_ID + ".Server";
        // The first body has no EventId. The test waits only for the second's Fire=true, so it
        // passes as long as the first does not hold up the second.
        _queue.send(QUEUE, "{\"RoutingKey\":\"" + routingKey + "\",\"Body\":\"{\\\"IsOn\\\":true}\"}");
        _queue.send(QUEUE, "{\"RoutingKey\":\"" + routingKey + "\",\"Body\":\"{\\\"EventId\\\":\\\"Fire\\\",\\\"IsOn\\\":true}\"}");
        assertTrue(waitForLog("EventGame heard Fire=true", 30000));
        // Some log line must show that the event consumer received a message, whatever its
        // content.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg != null && log.msg.startsWith("[EventConsumer] onMessage")));

        // The app infos come once the schedule is in and name a new package for the app.
        assertTrue(PlayerHost.pump(90000, () -> _backend.getRequests().contains("GET apps/events-2.zip")));
        assertTrue(waitForLog("App events needs restart because Url changed", 1000));
    }

    /**
     * Sends the reloadschedule command on the player command routing key, which makes the player
     * read schedule.json again.
     */
    private void reloadSchedule() throws IOException {
        _queue.send(QUEUE, "{\"RoutingKey\":\"PlayerCommands." + PlayerHost.EDU_ID + ".Server\",\"Body\":\"{\\\"Command\\\":\\\"reloadschedule\\\"}\"}");
    }

    /**
     * NAME is replaced before INIT and RESUME, so the class name also fills the resumed log line,
     * as in AlphaGame resumed. If the init text contains RESUME, that text is itself replaced by
     * resume.
     */
    private void game(String appId, String className, String init, String resume, Map<String, String> files) throws IOException {
        String source = GAME.replace("NAME", className).replace("INIT", init).replace("RESUME", resume);
        // The package path apps/<appId>.zip and the class com.torsara.jobs.<className> match the
        // AppLocationUrl and ClassName that app writes.
        SamplePackage.build(new File(_folder.getRoot(), "apps/" + appId + ".zip"), "com.torsara.jobs." + className, source, files);
    }

    /**
     * Builds one schedule entry with Id <appId>-1, the given play time in seconds and a 50 percent
     * time trigger. extra is pasted just before the closing brace.
     */
    private static String app(String appId, String className, int seconds, String extra) {
        return "{ \"Id\": \"" + appId + "-1\", \"AppId\": \"" + appId + "\", \"Name\": \"" + appId + "\", \"AppVersion\": 1, "
                + "\"ClassName\": \"com.torsara.jobs." + className + "\", \"AppLocationUrl\": \"${backend}/apps/" + appId + ".zip\", "
                + "\"AppScheduling\": { \"PlaySetting\": { \"PlayType\": \"Duration\", \"Value\": " + seconds + " }, \"UsesAvgRoundTime\": true, \"CanWorkOffline\": true }, "
                + "\"Assets\": [], \"Themes\": [], \"Feeds\": [], \"Triggers\": [ { \"TriggerType\": \"TimePercentage\", \"Percentage\": 50 } ]" + extra + " }";
    }

    /** The sample package's app (PlayerHost.SAMPLE_PACKAGE). */
    private static String sampleApp() {
        // Only the class package changes, giving com.torsara.sample.SampleGame. The package URL
        // stays ${backend}/apps/sample.zip.
        return app("sample", "SampleGame", 60, "").replace("com.torsara.jobs.", "com.torsara.sample.");
    }

    /**
     * Wraps the entries in a successful schedule reply. Each call overwrites the earlier file, so
     * tests call it again to change what the next reload returns.
     */
    private void schedule(String... apps) throws IOException {
        String schedule = "{ \"Success\": true, \"Result\": { \"Language\": \"English\", \"Locale\": \"en-us\", \"ProfanityFilterLevel\": \"Off\", "
                + "\"EduSettings\": [], \"AppInstanceResponses\": [ " + String.join(", ", apps) + " ] } }";
        Files.write(new File(_folder.getRoot(), "schedule.json").toPath(), schedule.getBytes(StandardCharsets.UTF_8));
    }
}
