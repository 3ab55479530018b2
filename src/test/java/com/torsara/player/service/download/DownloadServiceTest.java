/*
 * Runs DownloadService against a local HttpServer, checking one good download and two that fail.
 * setUp starts the server on a free port with three fixed answers. It builds a resource cache on
 * the Robolectric application's database and initializes the service with a temporary folder as
 * its storage root. The listener turns each callback into a string on a blocking queue. Each test
 * polls that queue with a 10 s timeout, so it waits for the asynchronous result and compares it as
 * text.
 */
package com.torsara.player.service.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torsara.common.database.SqlConnectionFactory;
import com.torsara.common.http.AndroidHttpClient;
import com.torsara.common.logging.AndroidLogWriter;
import com.torsara.common.logging.Log;
import com.torsara.common.logging.LogConfig;
import com.torsara.common.metric.MetricProvider;
import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.resource.Request;
import com.torsara.sdk.model.resource.Resource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    // Not valid text in any charset: the file must come back byte for byte.
    private static final byte[] IMAGE = { (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, (byte) 0xFF, (byte) 0xC3, 0x28 };

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Counts only requests for /image.png; the first test uses it to show that the second start
     * never reaches the server.
     */
    private final AtomicInteger _imageRequests = new AtomicInteger();
    /**
     * Callbacks can arrive on other threads; the blocking queue lets the test wait for them, and a
     * poll that times out returns null, which fails the assertEquals it feeds.
     */
    private final BlockingQueue<String> _results = new LinkedBlockingQueue<String>();
    private final IResourceReadyListener _listener = new IResourceReadyListener() {
        @Override
        public void onResourceReady(String id, Object state) {
            _results.add("ready " + id);
        }

        @Override
        public void onResourceFailed(String id, DownloadFailReason reason, Object state) {
            _results.add("failed " + id + " " + reason);
        }
    };
    private HttpServer _server;
    private DownloadService _service;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the chosen port back from the
        // server's address.
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/image.png", new Answer(200, IMAGE, _imageRequests));
        _server.createContext("/missing.png", new Answer(404, "Not found".getBytes(StandardCharsets.UTF_8), null));
        // This answer has status 200, so only its XML error body sets it apart from a real file;
        // the second test expects it to fail just like the 404.
        _server.createContext("/error.png", new Answer(200, "<?xml version=\"1.0\"?>\n<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8), null));
        _server.start();

        ILog log = new Log("Test", new AndroidLogWriter(new LogConfig()));
        DbResourceCache cache = new DbResourceCache(new SqlConnectionFactory(RuntimeEnvironment.getApplication(), null, log), log);
        _service = new DownloadService(new HttpDownloader(new AndroidHttpClient(log), log), cache, new MetricProvider(), log);
        // The storage root is the temporary folder; the first test checks that the downloaded file
        // lands beneath it.
        _service.initialize(_folder.getRoot().getPath());
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for open exchanges, so each test gets a fresh
        // server.
        _server.stop(0);
    }

    @Test
    public void downloadLandsInStorageRootAndIsAnsweredFromCacheTheSecondTime() throws Exception {
        String url = url("/image.png");

        _service.start(new Request(url, url), _listener, null);
        assertEquals("ready " + url, _results.poll(10, TimeUnit.SECONDS));

        Resource resource = _service.getFromCache(url);
        File file = new File(resource.getFullFilePath());
        // The separator is added to the prefix so that a sibling folder whose name merely starts
        // with the root's name would not pass.
        assertTrue(file.getPath().startsWith(_folder.getRoot().getPath() + File.separator));
        // The bytes must match exactly; IMAGE contains 0 and 0xFF, so any text decoding along the
        // way would change them.
        assertArrayEquals(IMAGE, Files.readAllBytes(file.toPath()));

        _service.start(new Request(url, url), _listener, null);
        assertEquals("ready " + url, _results.poll(10, TimeUnit.SECONDS));
        // Both starts reported ready, yet the server saw one request, so the second start was
        // served from the cache.
        assertEquals(1, _imageRequests.get());
    }

    @Test
    public void notFoundAndXmlErrorPageFailWithTheirReason() throws Exception {
        for (String path : new String[] { "/missing.png", "/error.png" }) {
            String url = url(path);

            _service.start(new Request(url, url), _listener, null);

            // The 404 and the 200 XML error page both report INVALID_FILE.
            assertEquals("failed " + url + " " + DownloadFailReason.INVALID_FILE, _results.poll(10, TimeUnit.SECONDS));
            // A failed download leaves no cache entry for its URL.
            assertNull(_service.getFromCache(url));
        }
        // No error page is left behind as a file.
        assertEquals(0, Files.walk(_folder.getRoot().toPath()).filter(Files::isRegularFile).count());
    }

    private String url(String path) {
        return "http://127.0.0.1:" + _server.getAddress().getPort() + path;
    }

    /**
     * An HTTP handler that sends the same status and body to every request and optionally counts
     * the requests.
     */
    private static class Answer implements HttpHandler {
        private final int _code;
        private final byte[] _body;
        private final AtomicInteger _counter;

        Answer(int code, byte[] body, AtomicInteger counter) {
            _code = code;
            _body = body;
            _counter = counter;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            // The counter is null for the answers whose requests nobody counts.
            if (_counter != null) {
                _counter.incrementAndGet();
            }
            // Sending body.length as the length gives a fixed-length response; "Not found", for
            // example, is sent with length 9.
            exchange.sendResponseHeaders(_code, _body.length);
            OutputStream body = exchange.getResponseBody();
            body.write(_body);
            // Closing the response body stream ends the exchange.
            body.close();
        }
    }
}
