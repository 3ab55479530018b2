/*
 * Answers the requests of one Web SDK page: handle picks a handler by service, and each handler
 * returns whether it knows the action, so an unknown service or action falls through to one
 * warning plus an error reply. Replies go through the page's JsBridgeSender and are sent only when
 * the request carried a token; without one the request is still carried out but gets no answer.
 * The same sender is handed to the EventListener when the page asks for events, so host events and
 * replies reach the page by one path. The finish and error actions go to the page listener and are
 * never answered.
 */
package com.torsara.player.hosting.web.controller.sdk;

import com.torsara.player.hosting.web.controller.IWebPageController;
import com.torsara.player.hosting.web.controller.WebPageTrigger;
import com.torsara.player.hosting.web.controller.listener.IWebPageListener;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.IPlayRecorder;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.model.asset.Asset;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collection;

/**
 * The services a Web SDK page reaches over its bridge, the web counterpart of the native apps'
 * service provider. A request that carries a token is answered with
 * {"token": token, "payload": result}, or {"token": token, "error": text} when it fails.
 */
public class WebServiceProvider {

    private final Asset _asset;
    private final IWebPageController _page;
    private final JsBridgeSender _sender;
    private final IServiceProvider _serviceProvider;
    private final IWebPageListener _pageListener;
    private final EventListener _eventListener;
    private final ObjectMapper _mapper;
    private final ILog _log;

    public WebServiceProvider(Asset asset, IWebPageController page, JsBridgeSender sender,
                              IServiceProvider serviceProvider, IWebPageListener pageListener,
                              EventListener eventListener, ObjectMapper mapper, ILog log) {
        _asset = asset;
        _page = page;
        _sender = sender;
        _serviceProvider = serviceProvider;
        _pageListener = pageListener;
        _eventListener = eventListener;
        _mapper = mapper;
        _log = log.getSubLog(this);
    }

    /**
     * Handles one request of the page; service and action are lower case.
     */
    void handle(String service, String action, String token, JsonNode payload) {
        boolean handled;
        // Neither value is null here, because JavaScriptBridge drops messages lacking either one
        // and lower-cases both before calling.
        switch (service) {
            case "app":
                handled = handleApp(action, token, payload);
                break;
            case "social":
                handled = handleSocial(action, token);
                break;
            case "event":
                handled = handleEvent(action, token);
                break;
            case "play":
                handled = handlePlay(action, token, payload);
                break;
            default:
                handled = false;
        }

        // For example a play/stop request reaches handlePlay, which returns false, so the page
        // gets the error "Unknown request 'play/stop'." under its token.
        if (!handled) {
            _log.warn("[%s] Unknown request '%s/%s'. Ignoring.", _page.getFullId(), service, action);
            sendError(token, String.format("Unknown request '%s/%s'.", service, action));
        }
    }

    private boolean handleApp(String action, String token, JsonNode payload) {
        switch (action) {
            case "get-asset":
                // The reply packs the asset's id, value and theme into one object.
                ObjectNode asset = _mapper.createObjectNode();
                asset.put("id", _asset.getId());
                asset.set("value", _asset.getValue());
                asset.set("theme", _asset.getTheme());
                sendResponse(token, asset);
                return true;
            case "get-trigger":
                WebPageTrigger trigger = _page.getTrigger();
                // With no trigger the reply carries a null payload rather than an error.
                ObjectNode result = null;
                if (trigger != null) {
                    result = _mapper.createObjectNode();
                    result.put("reason", trigger.getReason().name());
                    result.set("data", trigger.getData());
                }
                sendResponse(token, result);
                return true;
            case "set-interrupt":
                // A missing payload, a missing field or a non-boolean value all become false,
                // since path yields a missing node whose booleanValue is false.
                boolean canInterrupt = payload != null && payload.path("canInterrupt").booleanValue();
                _serviceProvider.getAppStatusListener().setCanInterrupt(canInterrupt);
                sendResponse(token, null);
                return true;
            case "finish":
                _log.info("[%s] Page finished.", _page.getFullId());
                _pageListener.onPageFinished(_page);
                return true;
            case "error":
                _log.warn("[%s] Page reported an error: %s", _page.getFullId(),
                        payload != null ? payload.path("message").asText(null) : null);
                _pageListener.onPageError(_page);
                return true;
            default:
                return false;
        }
    }

    private boolean handleSocial(String action, String token) {
        switch (action) {
            case "get-feeds":
                // An empty collection is answered with an empty JSON array.
                sendResponse(token, toArray(_page.getSocialFeeds()));
                return true;
            case "get-items":
                sendResponse(token, toArray(_page.getSocialItems()));
                return true;
            case "listen":
                // Social changes then reach the page as {"service":"event","action":"social"}.
                _page.startListeningToSocialEvents();
                sendResponse(token, null);
                return true;
            default:
                return false;
        }
    }

    private boolean handleEvent(String action, String token) {
        if (!"listen".equals(action)) {
            return false;
        }
        // The sender is stored before connecting, so any event delivered after connect finds it;
        // startListening keeps it only for Web SDK apps.
        _eventListener.startListening(_sender);
        _serviceProvider.getEventProvider().connect(_eventListener);
        sendResponse(token, null);
        return true;
    }

    private boolean handlePlay(String action, String token, JsonNode payload) {
        if (!"report".equals(action)) {
            return false;
        }
        // textValue is null for a non-text node, so a numeric assetId counts as missing and is
        // answered with an error.
        String assetId = payload != null ? payload.path("assetId").textValue() : null;
        if (assetId == null) {
            sendError(token, "No assetId.");
        } else {
            // Null while no ProofOfPlayReceiptUrl is set; the play is then not recorded.
            IPlayRecorder recorder = _serviceProvider.getPlayRecorder();
            if (recorder != null) {
                // Missing optional fields arrive as null, and a missing or non-numeric
                // playDuration as 0.
                recorder.report(assetId, payload.path("referenceId").textValue(),
                        payload.path("additionalInfo").textValue(), payload.path("playDuration").intValue());
            }
            // The page gets the same answer whether or not the play was recorded.
            sendResponse(token, null);
        }
        return true;
    }

    private ArrayNode toArray(Collection<JsonNode> nodes) {
        ArrayNode array = _mapper.createArrayNode();
        array.addAll(nodes);
        return array;
    }

    private void sendResponse(String token, JsonNode payload) {
        // A request without a token is fire-and-forget, so nothing is sent.
        if (token != null) {
            ObjectNode message = _mapper.createObjectNode();
            message.put("token", token);
            message.set("payload", payload);
            _sender.send(message);
        }
    }

    private void sendError(String token, String error) {
        if (token != null) {
            ObjectNode message = _mapper.createObjectNode();
            message.put("token", token);
            message.put("error", error);
            _sender.send(message);
        }
    }
}
