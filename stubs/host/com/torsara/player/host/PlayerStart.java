/*
 * Stand-in for the device and its servers around the player, started from one command: the main
 * class of the start (README). It fills the backend folder with the sample replies and package
 * where files are missing, starts ElasticMQ (QueueStandIn) and the backend stand-in on loopback,
 * then runs PlayerRun, the Robolectric-hosted start, with JUnitCore.
 * System properties: player.mode (play or setup; default play), player.seconds (how long to run;
 * 0, the default, until stopped), player.backend (the backend folder; default
 * target/player-backend), player.backendPort (default 8090), player.sqsPort (default 9324).
 */
package com.torsara.player.host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class PlayerStart {
    public static final String MODE = "player.mode";
    public static final String SECONDS = "player.seconds";
    public static final String BACKEND = "player.backend";
    public static final String BACKEND_PORT = "player.backendPort";
    public static final String SQS_PORT = "player.sqsPort";

    /** Set here for PlayerRun. */
    static final String BACKEND_URL = "player.backendUrl";
    static final String SQS_URL = "player.sqsUrl";
    static final String QUEUE_URLS = "player.queueUrls";

    private PlayerStart() {
    }

    public static void main(String[] args) throws Exception {
        System.setErr(withoutBroadcastTraces(System.err));

        File folder = new File(System.getProperty(BACKEND, "target/player-backend")).getAbsoluteFile();
        PlayerHost.prepareBackendFolder(folder);

        QueueStandIn queue = new QueueStandIn();
        queue.start(Integer.getInteger(SQS_PORT, 9324));
        BackendStandIn backend = new BackendStandIn(folder, queue);
        backend.start(Integer.getInteger(BACKEND_PORT, 8090));

        System.setProperty(BACKEND, folder.getPath());
        System.setProperty(BACKEND_URL, backend.getUrl());
        System.setProperty(SQS_URL, queue.getUrl());
        System.setProperty(QUEUE_URLS, String.join(", ", backend.getQueueUrls()));

        Result result = new JUnitCore().run(PlayerRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }

        backend.stop();
        queue.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Robolectric writes a line to standard error for every broadcast the player sends (one
     * heartbeat a second); those lines are left out so the player's own log stays readable.
     */
    private static PrintStream withoutBroadcastTraces(final PrintStream err) {
        return new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream _line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                _line.write(b);
                if (b == '\n') {
                    String text = _line.toString(StandardCharsets.UTF_8);
                    if (!(text.startsWith("Intent = ") && text.contains("; Matching wrappers: "))) {
                        err.print(text);
                    }
                    _line.reset();
                }
            }
        }, true, StandardCharsets.UTF_8);
    }
}
