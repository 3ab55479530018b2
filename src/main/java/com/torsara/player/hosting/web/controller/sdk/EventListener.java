package com.torsara.player.hosting.web.controller.sdk;

import com.torsara.sdk.interfaces.IAppStatusListener;
import com.torsara.sdk.interfaces.IEventListener;
import com.torsara.sdk.interfaces.ILog;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Receives the host events of one web app. While a Web SDK page listens (it asked over its
 * bridge), events are forwarded to it as {"service":"event","action":"event","payload":{"id","isOn"}};
 * otherwise an event switching on asks for the app to be shown.
 */
public class EventListener implements IEventListener {

    /**
     * Only Web SDK pages can take events over a bridge.
     */
    private final boolean _isWebSdk;
    private final IAppStatusListener _appStatusListener;
    private final ObjectMapper _mapper;
    private final ILog _log;

    /** Sender of the listening page; null while no page listens. */
    private volatile JsBridgeSender _sender;

    public EventListener(boolean isWebSdk, IAppStatusListener appStatusListener, ObjectMapper mapper, ILog log) {
        _isWebSdk = isWebSdk;
        _appStatusListener = appStatusListener;
        _mapper = mapper;
        _log = log.getSubLog(this);
    }

    /**
     * Called when the page asks for events.
     */
    void startListening(JsBridgeSender sender) {
        // For other pages _sender stays null, so events switching on only request a show.
        if (_isWebSdk) {
            _sender = sender;
        }
    }

    @Override
    public void onEvent(String eventId, boolean isOn) {
        // Read once into a local so a concurrent onPause cannot clear it between the check and the
        // send.
        JsBridgeSender sender = _sender;
        if (sender != null) {
            _log.info("Sending event '%s' (on: %b) to the page.", eventId, isOn);
            ObjectNode payload = _mapper.createObjectNode();
            payload.put("id", eventId);
            payload.put("isOn", isOn);
            ObjectNode message = _mapper.createObjectNode();
            message.put("service", "event");
            message.put("action", "event");
            message.set("payload", payload);
            sender.send(message);
        } else if (isOn) {
            _log.info("Event '%s' is on. Requesting show.", eventId);
            _appStatusListener.requestShow();
        }
    }

    /**
     * The page left the screen and was told to destroy, so it no longer receives events.
     */
    public void onPause() {
        _sender = null;
    }
}
