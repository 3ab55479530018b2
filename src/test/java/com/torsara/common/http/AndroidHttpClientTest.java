/*
 * Runs AndroidHttpClient against a JDK HttpServer on loopback that echoes each request's method,
 * raw query and body. Every test therefore compares one echoed string. Each test gets a fresh
 * server that serves all paths from one handler.
 */
package com.torsara.common.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torsara.common.logging.AndroidLogWriter;
import com.torsara.common.logging.Log;
import com.torsara.common.logging.LogConfig;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AndroidHttpClientTest {

    private HttpServer _server;
    private String _base;
    private final AndroidHttpClient _client = new AndroidHttpClient(new Log("Test", new AndroidLogWriter(new LogConfig())));

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port. The real port is read back after start to build
        // the base URL.
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers "<method> <raw query> <body>"; /missing answers 404.
        _server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
                // getRawQuery gives null when the URL has no query, which is why the POST test
                // expects the text null there.
                byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body)
                        .getBytes(StandardCharsets.UTF_8);
                int code = exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200;
                // The exact byte length is sent as the content length, and closing the body stream
                // finishes the exchange.
                exchange.sendResponseHeaders(code, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        _server.start();
        _base = "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // A zero delay stops the server at once instead of waiting for open exchanges.
        _server.stop(0);
    }

    @Test
    public void postReturnsTheBodyOfA2xxAnswer() throws HttpException {
        assertEquals("POST null {\"a\":1}", _client.post(_base + "/report", "{\"a\":1}").getResponseBody());
    }

    @Test
    public void paramsGoUrlEncodedIntoTheQuery() throws HttpException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // A LinkedHashMap keeps insertion order, so the query is token then themeid. The space
        // becomes + and the & becomes %26.
        params.put("token", "a b&c");
        params.put("themeid", "7");

        // GET sends no body, so the echo ends with an empty body after its last space.
        assertEquals("GET token=a+b%26c&themeid=7 ", _client.get(_base + "/theme", params).getResponseBody());
    }

    @Test
    public void aNon2xxAnswerThrows() {
        try {
            _client.get(_base + "/missing", null);
            fail("no HttpException");
        } catch (HttpException e) {
            assertEquals(true, e.getMessage().contains("404"));
        }
    }
}
