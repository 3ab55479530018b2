/*
 * Declares the social operations BaseWebPageController delegates to: item insert, update or
 * delete, feeds and items as JSON trees, and new-item flags.
 */
package com.torsara.player.hosting.web.controller;

import com.torsara.player.model.social.SocialOperation;
import com.torsara.player.social.model.SocialItemInFeed;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collection;

public interface IWebPageSocialService {
	
	void applyItem(SocialOperation op, SocialItemInFeed item);
	
	Collection<JsonNode> getFeeds();
	
	Collection<JsonNode> getItems();

	void setItemAsNew(String itemId);
}
