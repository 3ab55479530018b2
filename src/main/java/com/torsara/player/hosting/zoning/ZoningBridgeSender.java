/*
 * Turns the zoning host's calls into JSON messages and passes each one to the JS bridge sender;
 * every public method builds a payload and ends in the private send, which wraps it as Action,
 * optional Token and Payload. Two tokens are kept apart. The message-level Token is the page's
 * request token and is set only on replies such as initial data and trigger, since the other
 * methods pass null. Page-addressed messages carry the page id as "Token" inside the payload
 * instead. Values that Jackson cannot convert become a null payload rather than an exception.
 */
package com.torsara.player.hosting.zoning;

import com.torsara.player.hosting.launcher.data.ZoningAppData;
import com.torsara.player.hosting.web.controller.WebPageTrigger;
import com.torsara.player.hosting.web.controller.sdk.JsBridgeSender;
import com.torsara.player.hosting.zoning.data.InitialData;
import com.torsara.player.hosting.zoning.data.ReloadData;
import com.torsara.sdk.interfaces.ILog;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collection;

/**
 * Builds the messages for the zoning host page, in the same shape the page sends:
 * {"Action": name, "Token": request token (replies only), "Payload": data}.
 */
public class ZoningBridgeSender implements IZoningBridgeSender {

    private final JsBridgeSender _sender;
    private final ObjectMapper _mapper;
    private final ILog _log;

    public ZoningBridgeSender(JsBridgeSender sender, ObjectMapper mapper, ILog log) {
        _sender = sender;
        _mapper = mapper;
        // Log entries are scoped to this class through a sub-log.
        _log = log.getSubLog(this);
    }

    @Override
    public void sendInitialData(InitialData data, String requestToken) {
        send("get-initial-data-response", toNode(data), requestToken);
    }

    @Override
    public void prepare(String pageId, ZoningAppData app) {
        // The page id goes under "Token" in the payload, so the page sees it even though the
        // message itself has no request token.
        ObjectNode payload = createPagePayload(pageId);
        payload.set("App", toNode(app));
        send("prepare", payload, null);
    }

    @Override
    public void reload(ReloadData data) {
        send("reload", toNode(data), null);
    }

    @Override
    public void reload(String pageId) {
        send("reload", createPagePayload(pageId), null);
    }

    @Override
    public void dispose(String pageId) {
        send("dispose", createPagePayload(pageId), null);
    }

    @Override
    public void transition(String pageId, String transitionType) {
        ObjectNode payload = createPagePayload(pageId);
        payload.put("TransitionType", transitionType);
        send("transition", payload, null);
    }

    @Override
    public void sendSocialEvent(String pageId, String action, ObjectNode item) {
        ObjectNode payload = createPagePayload(pageId);
        // This "Action" is the social action inside the payload; the message's own Action stays
        // "social".
        payload.put("Action", action);
        payload.set("Item", item);
        send("social", payload, null);
    }

    /**
     * The host page answers with 'resource-downloaded', echoing State back.
     */
    @Override
    public void downloadResource(String resourceUrl, String assetId, String appId, String providerId) {
        ObjectNode payload = _mapper.createObjectNode();
        payload.put("Url", resourceUrl);
        payload.put("AppId", appId);
        payload.put("AssetId", assetId);
        // State carries AssetId and ProviderId so the host page's reply holds everything needed to
        // identify the downloaded resource.
        ObjectNode state = _mapper.createObjectNode();
        state.put("AssetId", assetId);
        state.put("ProviderId", providerId);
        payload.set("State", state);
        send("download-resource", payload, null);
    }

    /**
     * A page without a trigger gets a null payload.
     */
    @Override
    public void sendTrigger(String pageId, WebPageTrigger trigger, String requestToken) {
        ObjectNode payload = null;
        if (trigger != null) {
            payload = _mapper.createObjectNode();
            // The reason is sent by its enum constant name.
            payload.put("Reason", trigger.getReason().name());
            payload.set("Data", trigger.getData());
        }
        send("get-trigger-response", payload, requestToken);
    }

    @Override
    public void send(String action, Collection<JsonNode> payload, String requestToken) {
        // A null collection still sends an empty array, so the payload is [] rather than null.
        ArrayNode items = _mapper.createArrayNode();
        if (payload != null) {
            items.addAll(payload);
        }
        // This resolves to the private JsonNode overload, because ArrayNode is a JsonNode and not
        // a Collection, so it does not recurse.
        send(action, items, requestToken);
    }

    private ObjectNode createPagePayload(String pageId) {
        ObjectNode payload = _mapper.createObjectNode();
        payload.put("Token", pageId);
        return payload;
    }

    /**
     * Public fields keep their capitalised names; a value that cannot be converted is logged and
     * sent as null.
     */
    private JsonNode toNode(Object value) {
        try {
            return _mapper.valueToTree(value);
        } catch (IllegalArgumentException e) {
            _log.exception(e, "toNode");
            return null;
        }
    }

    private void send(String action, JsonNode payload, String requestToken) {
        ObjectNode message = _mapper.createObjectNode();
        message.put("Action", action);
        // Leaving the field out, rather than writing null, keeps the Token key off messages the
        // page did not request.
        if (requestToken != null) {
            message.put("Token", requestToken);
        }
        // With Jackson, a null payload is stored as a JSON null, so "Payload" is always present.
        message.set("Payload", payload);
        _sender.send(message);
    }
}
