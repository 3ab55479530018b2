/*
 * Delivers social events to a page over its JavaScript bridge. Listening begins once
 * startListening supplies a sender, and sendItem wraps each action and item in an event message
 * for it.
 */
package com.torsara.player.hosting.web.controller;

import com.torsara.player.hosting.web.controller.sdk.JsBridgeSender;
import com.torsara.player.social.model.SocialItemInFeed;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collection;

public class WebPageSocialService extends BaseWebPageSocialService {

    private JsBridgeSender _sender;

    public WebPageSocialService(String pageId, Collection<SocialFeedDefinition> feeds, Collection<SocialItemInFeed> items, ObjectMapper mapper, ILog log) {
        super(pageId, feeds, items, mapper, log);
    }

    @Override
    public boolean isListening() {
        return _sender != null;
    }

    /**
     * Keeps the first non-null sender and ignores later calls; a null sender leaves the service
     * not listening.
     */
    public void startListening(JsBridgeSender sender) {
        if (_sender == null) {
            _sender = sender;
        }
    }

    /**
     * Sends a social event to the page through the JavaScript bridge.
     * @param action social action.
     * @param itemNode social event item.
     */
    @Override
    protected void sendItem(String action, ObjectNode itemNode) {
        // Builds a message of the form
        // {"service":"event","action":"social","payload":{"action":…,"item":…}}.
        ObjectNode message = Mapper.createObjectNode();
        message.put("service", "event");
        message.put("action", "social");
        ObjectNode payload = Mapper.createObjectNode();
        payload.put("action", action);
        payload.put("item", itemNode);
        message.put("payload", payload);

        // Requires startListening to have set a sender.
        _sender.send(message);
    }
}
