package com.torsara.player.hosting.zoning;

import com.torsara.player.hosting.launcher.data.ZoningAppData;
import com.torsara.player.hosting.web.controller.WebPageTrigger;
import com.torsara.player.hosting.zoning.data.InitialData;
import com.torsara.player.hosting.zoning.data.ReloadData;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collection;

/**
 * Messages from the player to the zoning host page. Replies carry the token of the request they
 * answer.
 */
public interface IZoningBridgeSender {

    /**
     * requestToken is the token of the host request this data answers.
     */
    void sendInitialData(InitialData data, String requestToken);

    void prepare(String pageId, ZoningAppData app);

    /**
     * New banner and ticker layout.
     */
    void reload(ReloadData data);

    /**
     * Reloads one page in place.
     */
    void reload(String pageId);

    void dispose(String pageId);

    /**
     * A null page id is passed on as it is.
     */
    void transition(String pageId, String transitionType);

    void sendSocialEvent(String pageId, String action, ObjectNode item);

    void downloadResource(String resourceUrl, String assetId, String appId, String providerId);

    /**
     * Replies to a host request, with requestToken copied from it.
     */
    void sendTrigger(String pageId, WebPageTrigger trigger, String requestToken);

    /**
     * A generic reply under the given action, again tied to requestToken.
     */
    void send(String action, Collection<JsonNode> payload, String requestToken);
}
