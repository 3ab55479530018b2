package com.torsara.player.hosting.web.controller.sdk;

import com.torsara.player.hosting.web.controller.IWebPageHolder;
import com.torsara.sdk.interfaces.IJavaScriptBridge;
import com.torsara.sdk.interfaces.ILog;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives the JSON messages a Web SDK page sends with _epBridge.send(json):
 * {"service", "action", "token" (request token), "payload"}. The page's start and its
 * acknowledgement of the destroy event go to the holder; every other request goes to the
 * services. Messages are handled one at a time, in arrival order, off the browser thread.
 */
public class JavaScriptBridge implements IJavaScriptBridge {

    private final IWebPageHolder _holder;
    private final WebServiceProvider _services;
    private final ObjectMapper _mapper;
    private final ILog _log;
    private final ExecutorService _executor;

    /**
     * Volatile so a dispose on another thread is seen by receive.
     */
    private volatile boolean _isDisposed;

    public JavaScriptBridge(IWebPageHolder holder, WebServiceProvider services, ObjectMapper mapper, ILog log) {
        _holder = holder;
        _services = services;
        _mapper = mapper;
        _log = log.getSubLog(this);

        _executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void receive(final String data) {
        if (_isDisposed) {
            _log.info("Disposed. Ignoring '%s'.", data);
            return;
        }

        // Parsing runs on the calling thread. Text that is not JSON is logged and dropped.
        final JsonNode message = getMessage(data);
        if (message == null) {
            return;
        }

        // A single worker thread keeps messages in arrival order.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handleMessage(message);
                } catch (Exception e) {
                    _log.exception(e, "handleMessage");
                }
            }
        });
    }

    private void handleMessage(JsonNode message) {
        String service = getValue(message, "service");
        String action = getValue(message, "action");
        if (service == null || action == null) {
            _log.warn("No service or action provided. Ignoring message.");
            return;
        }
        // The root locale keeps case folding independent of the device language.
        service = service.toLowerCase(Locale.ROOT);
        action = action.toLowerCase(Locale.ROOT);
        // May be null. Handlers then send no reply.
        String token = getValue(message, "token");

        if ("app".equals(service) && "start".equals(action)) {
            // Answered with {"token": token} once the page is on screen.
            _holder.onStart(token);
        } else if ("app".equals(service) && "destroyed".equals(action)) {
            // Acknowledges {"service":"event","action":"destroy"}.
            _holder.onAppDestroyed();
        } else {
            _services.handle(service, action, token, message.get("payload"));
        }
    }

    private JsonNode getMessage(String data) {
        try {
            return _mapper.readTree(data);
        } catch (Exception exc) {
            _log.exception(exc, "getMessage");
        }
        return null;
    }

    private static String getValue(JsonNode node, String field) {
        JsonNode value = node.get(field);
        // textValue is null for non-text nodes, so a numeric "service" counts as missing.
        return value != null ? value.textValue() : null;
    }

    /**
     * No start can arrive once the bridge is gone, so the holder stops waiting for it.
     */
    @Override
    public void dispose() {
        _isDisposed = true;
        // Messages already queued still run after shutdown. The flag refuses new ones.
        _executor.shutdown();
        _holder.stopWaitingForStart();
    }
}
