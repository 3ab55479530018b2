/*
 * Starts one ShellServer for the whole class on a free loopback port, backed by a CommandExecutor
 * whose commands are wired to in-memory helpers. Each test opens a new socket, writes one line,
 * and reads a fixed number of reply lines. Side effects land in static collections: bus events
 * through EventRecorder into blocking queues, and ping URLs and posted metrics into lists.
 * forgetEvents empties the event queues before each test, but _pings and _metrics keep their
 * contents across tests.
 */
package com.torsara.player.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.torsara.common.aws.IConnectDataProvider;
import com.torsara.common.commands.CommandExecutor;
import com.torsara.common.configuration.Environment;
import com.torsara.common.metric.IMetricProvider;
import com.torsara.common.metric.IValueMetricProvider;
import com.torsara.common.metric.MetricCategory;
import com.torsara.common.sockets.ShellServer;
import com.torsara.common.sockets.ShellSocket;
import com.torsara.common.util.settings.ISettingsProvider;
import com.torsara.common.util.settings.SettingData;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.cap.CapAlertCache;
import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.AppLauncher;
import com.torsara.player.hosting.launcher.AppUtils;
import com.torsara.player.hosting.launcher.data.AppDefinitionData;
import com.torsara.player.model.event.system.SettingsChangedEvent;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.service.download.IResourceReadyListener;
import com.torsara.player.social.IInternalSocialItemListener;
import com.torsara.player.social.SocialService;
import com.torsara.player.util.network.ConnectionState;
import com.torsara.player.util.network.ConnectionStatus;
import com.torsara.player.util.network.NetworkChecker;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.asset.Asset;
import com.torsara.sdk.model.resource.Request;
import com.torsara.sdk.model.resource.Resource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shell server on a loopback port with the eight player commands, each sent once by a client.
 */
public class ShellCommandsTest {
    /**
     * Bounds both socket reads and event polls, so a silent server fails a test instead of hanging
     * it.
     */
    private static final int TimeoutSeconds = 10;

    /**
     * Filled by EventRecorder on whichever thread posts to the bus. Tests wait with poll, which
     * returns null if nothing arrives within the timeout.
     */
    private static final BlockingQueue<ShutdownEvent> _shutdowns = new LinkedBlockingQueue<>();
    private static final BlockingQueue<SettingsChangedEvent> _settingsChanges = new LinkedBlockingQueue<>();
    /**
     * Copy-on-write lists because the command side writes them while the test thread reads them.
     */
    private static final List<String> _pings = new CopyOnWriteArrayList<>();
    /**
     * Never cleared, so the exact-list check in reportPostsAnEventMetric holds only while no other
     * test posts a metric.
     */
    private static final List<String> _metrics = new CopyOnWriteArrayList<>();
    private static ServerSocket _listener;
    private static Settings _settings;

    @BeforeClass
    public static void startShell() throws IOException {
        ILog log = new QuietLog();
        // ThreadEnforcer.ANY lets commands post events from the server's threads.
        Bus bus = new Bus(ThreadEnforcer.ANY);
        bus.register(new EventRecorder());
        // Backed by MemorySettings, so set and clear act on an in-memory map.
        _settings = new Settings(Environment.Production, "device", "platform", "os", new MemorySettings(), log);
        IMetricProvider metrics = new RecordingMetrics();

        // The ping function records each URL it is given and always reports OK, which is what the
        // networkchecker test reads back.
        NetworkChecker networkChecker = new NetworkChecker("http://localhost/ping", url -> {
            _pings.add(url);
            return new ConnectionState(ConnectionStatus.OK);
        }, null, null, null, _settings, bus, log);

        // registerInternalListener is overridden to do nothing. The rest of this service is built
        // on nulls.
        SocialService socialService = new SocialService(null, null, null, null, log) {
            @Override
            public void registerInternalListener(IInternalSocialItemListener listener) {
            }
        };
        ObjectMapper mapper = new ObjectMapper();
        AppLauncher launcher = new AppLauncher(null, null, null, new AppUtils(mapper), null, socialService,
                null, null, null, null, null, metrics, null, null, null, null, new CapAlertCache(null),
                null, mapper, bus, log);
        // One app (abc123, Weather) in state Ready is added to the schedule, so list shows exactly
        // one row and a total of 1.
        AppDefinition weather = new AppDefinition(new AppDefinitionData().setAppId("abc123").setName("Weather")
                .setAppUrl("http://localhost/weather"), new ArrayList<Asset>());
        weather.getInstance().setState(AppState.Ready);
        launcher.getSchedule().getApps().add(weather);

        // Each command's name on the wire is the first word of the line, such as "clear",
        // "connect" or "report".
        CommandExecutor executor = new CommandExecutor(log);
        executor.addCommand(new ClearCommand(null, _settings, bus, log));
        executor.addCommand(new ConnectCommand(new FixedConnectData(), null, log));
        executor.addCommand(new DownloadCommand(new FixedDownloads(), log));
        executor.addCommand(new KillCommand(bus, log));
        executor.addCommand(new ListCommand(launcher));
        executor.addCommand(new NetworkCheckerCommand(networkChecker, log));
        executor.addCommand(new ReportCommand(metrics));
        executor.addCommand(new SetCommand(_settings, bus, log));

        // Port 0 lets the system pick a free port, and the backlog of 10 queued connections is
        // bound to loopback only.
        _listener = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        // The server takes each client from this supplier, which blocks in accept and wraps the
        // socket. IOException is rethrown unchecked because the lambda cannot throw it.
        new ShellServer(() -> {
            try {
                return new ShellSocket(_listener.accept());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, executor, log).start();
    }

    @Before
    public void forgetEvents() {
        // Clears old events so one test's events cannot satisfy another test's poll; clear and
        // kill both post ShutdownEvents.
        _shutdowns.clear();
        _settingsChanges.clear();
    }

    @Test
    public void clearEduInfoForgetsItAndRestarts() throws Exception {
        // Sets an edu id first so the command has something to remove.
        _settings.setEduId("edu-1");

        assertEquals(Arrays.asList("Edu info cleared. Restarting in setup mode."), ask("clear eduinfo", 1));
        assertNull(_settings.getEduId());
        assertEquals("Cleared edu info", _shutdowns.poll(TimeoutSeconds, TimeUnit.SECONDS).getRebootReason());
    }

    @Test
    public void connectShowsTheConnectData() throws Exception {
        // The four lines repeat the values returned by FixedConnectData, in this order.
        assertEquals(Arrays.asList("Queue name: player-7", "Queue url: http://localhost:9324/queue/player-7",
                "Heartbeat queue url: http://localhost:9324/queue/heartbeat", "Upload domain name: uploads"),
                ask("connect", 4));
    }

    @Test
    public void downloadAnswersWhereTheFileIsStored() throws Exception {
        // FixedDownloads turns the URL's last path segment into /storage/downloads/clip.mp4.
        assertEquals(Arrays.asList("Downloaded 'http://localhost/media/clip.mp4' to /storage/downloads/clip.mp4."),
                ask("download http://localhost/media/clip.mp4", 1));
    }

    @Test
    public void killShutsThePlayerDown() throws Exception {
        assertEquals(Arrays.asList("Shutting down player."), ask("kill", 1));
        assertEquals("Killed from shell", _shutdowns.poll(TimeoutSeconds, TimeUnit.SECONDS).getRebootReason());
    }

    @Test
    public void listShowsTheScheduledAppsAndTheirStates() throws Exception {
        // Reads five lines and checks only the header, the app row and the total. The \s+ patterns
        // accept any column padding.
        List<String> answer = ask("list", 5);

        assertTrue(answer.get(0), answer.get(0).matches("App Id\\s+Name\\s+Kind\\s+State"));
        assertTrue(answer.get(2), answer.get(2).matches("abc123\\s+Weather\\s+WebSdk\\s+Ready"));
        assertTrue(answer.get(4), answer.get(4).matches("Total\\s+1"));
    }

    @Test
    public void networkCheckerCheckPingsAndShowsTheState() throws Exception {
        // Two reply lines: the connection status, then the try-to-correct flag.
        assertEquals(Arrays.asList("OK", "Try to correct: off"), ask("networkchecker check", 2));
        assertTrue(_pings.contains("http://localhost/ping"));
    }

    @Test
    public void reportPostsAnEventMetric() throws Exception {
        // The quoted text arrives as a single argument, which RecordingMetrics stores as
        // Player|Restarts|Restarted by watchdog.
        assertEquals(Arrays.asList("Reported Player metric 'Restarts'."),
                ask("report Player Restarts \"Restarted by watchdog\"", 1));
        assertEquals(Arrays.asList("Player|Restarts|Restarted by watchdog"), _metrics);
    }

    @Test
    public void setStoresTheSettingAndAnnouncesIt() throws Exception {
        assertEquals(Arrays.asList("ShowWifiIcon = false"), ask("set ShowWifiIcon false", 1));
        // The value is read back through Settings from the in-memory map.
        assertEquals("false", _settings.getString("ShowWifiIcon", null));
        assertNotNull(_settingsChanges.poll(TimeoutSeconds, TimeUnit.SECONDS));
    }

    @Test
    public void unknownCommandGetsTheInvalidCommandText() throws Exception {
        // An unknown command is echoed back word by word, with each argument's index.
        assertEquals(Arrays.asList("Invalid command(s) given - arg 0: fly arg 1: away"), ask("fly away", 1));
    }

    @Test
    public void missingArgumentGetsTheUsageText() throws Exception {
        // The count of 2 includes the command name itself.
        assertEquals(Arrays.asList("Invalid number of arguments, 2 were given. Command given: report Player"),
                ask("report Player", 1));
    }

    @Test
    public void serverKeepsServingAfterAClientDrops() throws Exception {
        // A client that disappears before reading its reply must not stop the server; the later
        // ask on a new socket checks that accepting and answering still work.
        try (Socket dropped = connect()) {
            send(dropped, "help");
            // Resets the connection instead of closing it in order.
            dropped.setSoLinger(true, 0);
        }

        assertEquals(Arrays.asList("== Commands List =="), ask("help", 1));
    }

    /**
     * Opens a new connection per call and reads exactly answerLines lines; any further output is
     * dropped when the socket closes. readLine gives null if the server closes early and throws
     * once the socket timeout passes.
     */
    private static List<String> ask(String line, int answerLines) throws IOException {
        try (Socket client = connect()) {
            send(client, line);
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            List<String> answer = new ArrayList<>();
            for (int i = 0; i < answerLines; i++) {
                answer.add(reader.readLine());
            }
            return answer;
        }
    }

    private static Socket connect() throws IOException {
        // Connects to the port chosen for _listener. SO_TIMEOUT makes a blocked read throw instead
        // of waiting forever.
        Socket client = new Socket(InetAddress.getLoopbackAddress(), _listener.getLocalPort());
        client.setSoTimeout(TimeoutSeconds * 1000);
        return client;
    }

    private static void send(Socket client, String line) throws IOException {
        // The writer is flushed but not closed, since closing it would close the socket's output
        // stream before the reply is read.
        Writer writer = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
        // The newline ends the command line.
        writer.write(line + "\n");
        writer.flush();
    }

    public static class EventRecorder {
        @Subscribe
        public void onShutdown(ShutdownEvent event) {
            _shutdowns.add(event);
        }

        @Subscribe
        public void onSettingsChanged(SettingsChangedEvent event) {
            _settingsChanges.add(event);
        }
    }

    /**
     * Keeps settings in a synchronized map because the server's threads and the test thread both
     * use it.
     */
    private static class MemorySettings implements ISettingsProvider {
        private final Map<String, String> _values = Collections.synchronizedMap(new HashMap<String, String>());

        @Override
        public List<SettingData> get() {
            // Lists nothing, whatever values are stored.
            return new ArrayList<>();
        }

        @Override
        public String get(String key) {
            return _values.get(key);
        }

        @Override
        public void set(String key, String value) {
            _values.put(key, value);
        }

        @Override
        public void delete(String key) {
            _values.remove(key);
        }
    }

    /**
     * Only post is recorded; increments and value providers are ignored.
     */
    private static class RecordingMetrics implements IMetricProvider {
        @Override
        public void post(MetricCategory category, String name, String message) {
            _metrics.add(category + "|" + name + "|" + message);
        }

        @Override
        public void increment(MetricCategory category, String name, long amount) {
        }

        @Override
        public void increment(MetricCategory category, String name) {
        }

        @Override
        public void addValueMetricProvider(IValueMetricProvider provider) {
        }
    }

    /**
     * Returns constant queue and domain values and ignores the token.
     */
    private static class FixedConnectData implements IConnectDataProvider {
        @Override
        public void initialize(String token) {
        }

        @Override
        public String getQueueName() {
            return "player-7";
        }

        @Override
        public String getQueueUrl() {
            return "http://localhost:9324/queue/player-7";
        }

        @Override
        public String getUploadDomainName() {
            return "uploads";
        }

        @Override
        public String getHeartbeatQueueUrl() {
            return "http://localhost:9324/queue/heartbeat";
        }
    }

    /**
     * Stores every URL under /storage/downloads by its file name.
     */
    private static class FixedDownloads implements IDownloadService {
        @Override
        public Resource get(String url, int timeout) {
            Resource resource = new Resource();
            resource._id = url;
            resource.url = url;
            resource.filePath = "/storage/downloads/" + url.substring(url.lastIndexOf('/') + 1);
            return resource;
        }

        @Override
        public void initialize(String rootPath) {
        }

        @Override
        public void start(Request request, IResourceReadyListener listener, Object state) {
        }

        @Override
        public void start(String url) {
        }

        @Override
        public Resource getFromCache(String id) {
            // Nothing is ever found in the cache.
            return null;
        }

        @Override
        public void remove(String id) {
        }
    }

    /**
     * Discards every message, and getSubLog returns the same instance.
     */
    private static class QuietLog implements ILog {
        @Override public void verbose(String message, Object... params) { }
        @Override public void debug(String message, Object... params) { }
        @Override public void info(String message, Object... params) { }
        @Override public void warn(String message, Object... params) { }
        @Override public void error(String message, Object... params) { }
        @Override public void exception(Throwable e, String message) { }
        @Override public ILog getSubLog(String context) { return this; }
        @Override public ILog getSubLog(Object obj) { return this; }
    }
}
