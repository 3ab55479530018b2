package com.torsara.player.hosting.web.controller.sdk;

import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.IWebView;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Sends messages to the page side of a bridge. The page receives each message as a JavaScript
 * object through its global function named after the bridge plus "Receive", e.g.
 * window._epBridgeReceive(message); a page that defines no such function gets nothing.
 */
public class JsBridgeSender {

    private final String _receiverName;
    private final IWebView _view;
    private final ObjectMapper _mapper;
    private final ILog _log;

    public JsBridgeSender(String bridgeName, IWebView view, ObjectMapper mapper, ILog log) {
        // Bridge "_epBridge" gives receiver "_epBridgeReceive".
        _receiverName = bridgeName + "Receive";
        _view = view;
        _mapper = mapper;
        _log = log.getSubLog(this);
    }

    /**
     * A message that cannot be serialized is logged and dropped.
     */
    public void send(ObjectNode message) {
        String json;
        try {
            json = _mapper.writeValueAsString(message);
        } catch (JsonProcessingException e) {
            _log.exception(e, "send");
            return;
        }

        // U+2028 and U+2029 are valid in JSON strings but end a line in older JavaScript.
        json = json.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");

        // Logs every full message at debug level.
        _log.debug("Sending to %s: %s", _receiverName, json);
        // The JSON is inserted as an object literal, not a quoted string. The typeof check avoids
        // a ReferenceError on pages without a receiver.
        _view.evaluateJavaScript(String.format("if (typeof window.%1$s === 'function') { window.%1$s(%2$s); }",
                _receiverName, json));
    }
}
