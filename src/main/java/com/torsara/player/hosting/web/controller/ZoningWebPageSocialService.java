/*
 * Delivers social events for a page hosted in zoning by passing each action and item to the zoning
 * host under the page's id. Listening is only a flag that startListening sets and nothing here
 * clears.
 */
package com.torsara.player.hosting.web.controller;

import com.torsara.player.hosting.zoning.IZoningHost;
import com.torsara.player.social.model.SocialItemInFeed;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collection;

public class ZoningWebPageSocialService extends BaseWebPageSocialService {

    private final IZoningHost _host;
    private boolean _isListening;

    public ZoningWebPageSocialService(String pageId, Collection<SocialFeedDefinition> feeds, Collection<SocialItemInFeed> items, IZoningHost host, ObjectMapper mapper, ILog log) {
        super(pageId, feeds, items, mapper, log);

        _host = host;
    }

    @Override
    public boolean isListening() {
        return _isListening;
    }

    public void startListening() {
        _isListening = true;
    }

    /**
     * Sends a social event to the page through the zoning host.
     * @param action social action.
     * @param itemNode social event item.
     */
    @Override
    protected void sendItem(String action, ObjectNode itemNode) {
        // PageId is the page id given to the constructor and kept by the base class.
        _host.sendSocialItem(PageId, action, itemNode);
    }
}
