/*
 * Stand-in for the backend server that commands the players (setup, connect, schedule, app infos,
 * CAP alerts, theme, social feeds, proof-of-play, ping): a com.sun.net.httpserver server on
 * 127.0.0.1 that answers from a folder the user fills. The start points the player's endpoint
 * settings (base_endpoint, social_endpoint, devices_endpoint, old_devices_endpoint) at its URL, so
 * an endpoint EndpointProvider builds, <url><path>, is answered from <folder>/<path>.json
 * (setup.json, connect.json, schedule.json, ...), and any other file (an app package, an image)
 * from <folder>/<path> as it is. A reply file is read on every request, so it can be changed while
 * the player runs. In .json files ${backend} stands for this server's URL and ${sqs} for the queue
 * stand-in's; a queue named by a ${sqs}/<account>/<name> URL in a reply is created when the reply
 * is served. Every POST body is recorded as <folder>/posted/<path>-<n>.json. The ping is answered
 * with 200 even without a file. No reply is written here.
 */
package com.torsara.player.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn {
    /** EndpointProvider.getPingEndpoint()'s path. */
    private static final String PING_PATH = "ping";
    private static final String POSTED_FOLDER = "posted";
    private static final Pattern QUEUE_URL = Pattern.compile(Pattern.quote("${sqs}/") + "[^/\"\\s]+/([^/\"\\s?]+)");

    private final File _folder;
    private final QueueStandIn _queue;
    private final List<String> _requests = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger _posts = new AtomicInteger();
    private HttpServer _server;
    private ExecutorService _executor;

    /**
     * @param queue the queue stand-in ${sqs} stands for; may be null when no reply names a queue
     */
    public BackendStandIn(File folder, QueueStandIn queue) {
        _folder = folder;
        _queue = queue;
    }

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public void start(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/", this::handle);
        _executor = Executors.newCachedThreadPool();
        _server.setExecutor(_executor);
        _server.start();
    }

    public void stop() {
        if (_server != null) {
            _server.stop(0);
            _executor.shutdownNow();
            _server = null;
        }
    }

    /** http://127.0.0.1:<port>/, the value of the endpoint settings. */
    public String getUrl() {
        return "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
    }

    public File getFolder() {
        return _folder;
    }

    /** "METHOD path" of every request so far, oldest first. */
    public List<String> getRequests() {
        synchronized (_requests) {
            return new ArrayList<>(_requests);
        }
    }

    /**
     * The queue URLs the folder's replies name (such as the connect reply's QueueUrl), as the
     * player gets them; each queue is created.
     */
    public List<String> getQueueUrls() throws IOException {
        List<String> urls = new ArrayList<>();
        File[] files = _folder.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null || _queue == null) {
            return urls;
        }
        java.util.Arrays.sort(files);
        for (File file : files) {
            Matcher matcher = QUEUE_URL.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            while (matcher.find()) {
                String url = reply(matcher.group());
                if (!urls.contains(url)) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            // The body is on disk before the request is listed, so a caller that sees the request
            // can read it.
            if ("POST".equals(method) || "PUT".equals(method)) {
                record(path, exchange.getRequestBody().readAllBytes());
            }
            _requests.add(method + " " + path);

            File file = new File(_folder, path);
            File json = new File(_folder, path + ".json");
            int status;
            byte[] body;
            if (!path.isEmpty() && file.isFile() && isInside(file)) {
                status = 200;
                body = Files.readAllBytes(file.toPath());
            } else if (json.isFile() && isInside(json)) {
                status = 200;
                body = reply(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } else if (PING_PATH.equals(path) || "POST".equals(method) || "PUT".equals(method)) {
                status = 200;
                body = new byte[0];
            } else {
                status = 404;
                body = new byte[0];
            }

            System.out.println(String.format("[backend] %s /%s -> %d", method, path, status));
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private String reply(String text) {
        String queueUrl = _queue != null ? _queue.getUrl() : "";
        if (_queue != null) {
            Matcher matcher = QUEUE_URL.matcher(text);
            while (matcher.find()) {
                _queue.ensureQueue(matcher.group(1));
            }
        }
        String backendUrl = "http://127.0.0.1:" + _server.getAddress().getPort();
        return text.replace("${backend}", backendUrl).replace("${sqs}", queueUrl);
    }

    private void record(String path, byte[] body) throws IOException {
        File folder = new File(_folder, POSTED_FOLDER);
        folder.mkdirs();
        String name = (path.isEmpty() ? "root" : path.replace('/', '_')) + "-" + _posts.incrementAndGet() + ".json";
        Files.write(new File(folder, name).toPath(), body);
    }

    private boolean isInside(File file) throws IOException {
        return file.getCanonicalPath().startsWith(_folder.getCanonicalPath() + File.separator);
    }
}
