/*
 * Keeps a page's social feeds and items as Jackson object trees and applies item changes either by
 * sending them out or by editing the local list. The constructor converts both input collections
 * with the mapper and drops any entry that fails to convert. applyItem checks the subclass's
 * isListening. If it is true, sendItem receives a "new", "update" or "delete" action with the item
 * tree; otherwise Insert, Update and Delete edit _items directly. getFeeds and getItems return new
 * lists over the same nodes.
 */
package com.torsara.player.hosting.web.controller;

import com.torsara.player.model.social.SocialOperation;
import com.torsara.player.social.model.SocialItemInFeed;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseWebPageSocialService implements IWebPageSocialService {
	
	private final ILog _log;
	
	private final List<JsonNode> _feeds;
	private final List<JsonNode> _items;
	
	protected final String PageId;
	protected final ObjectMapper Mapper;

	protected BaseWebPageSocialService(
			String pageId, 
			Collection<SocialFeedDefinition> feeds,
			Collection<SocialItemInFeed> items,
			ObjectMapper mapper,
			ILog log) {
		
		PageId = pageId;
		Mapper = mapper;
		_log = log.getSubLog(this);
		
		_feeds = toJsonNodes(new ArrayList<Object>(feeds));
		_items = toJsonNodes(new ArrayList<Object>(items));
	}
	
	private List<JsonNode> toJsonNodes(Collection<Object> items) {
		List<JsonNode> nodes = new ArrayList<>();
		
		for (Object item : items) {
			ObjectNode node = toJsonNode(item, "toJsonNodes");
			if (node != null) {
				nodes.add(node);
			}
		}
		
		return nodes;
	}
	
	@Override
	public void applyItem(SocialOperation op, SocialItemInFeed item) {
		ObjectNode itemNode = toJsonNode(item, "applyItem");
		if (isListening()) {
			_log.info("[%s] Sending change '%s' to item '%s'.", PageId, op.name(), item.getId());
			
			sendItem(toSocialAction(op), itemNode);
		} else {
			_log.info("[%s] Applying change '%s' to item '%s' inline.", PageId, op.name(), item.getId());
			
			// Update replaces the matching item in the local list when not listening.
			switch (op) {
				case Insert:
					// Inline inserts are flagged IsNew and appended at the end.
					itemNode.put("IsNew", true);
					_items.add(itemNode);
					break;
					
				case Update:
					// The scan runs from the end and stops at the first match, so with duplicate
					// IDs only the last one is replaced; Delete below works the same way.
					for (int i = _items.size() - 1; i >= 0; i--) {
						if (getItemId(_items.get(i)).equals(item.getId())) {
							_items.set(i, itemNode);
							break;
						}
					}
					break;
					
				case Delete:
					if (!_items.isEmpty()) {
						for (int i = _items.size() - 1; i >= 0; i--) {
							if (getItemId(_items.get(i)).equals(item.getId())) {
								_items.remove(i);
								break;
							}
						}						
					}
					break;
			}
		}
	}
	
	protected abstract boolean isListening();
	
	protected abstract void sendItem(String action, ObjectNode item);
	
	/**
	 * Items are matched by the text of their Id field.
	 */
	private static String getItemId(JsonNode item) {
		return item.get("Id").asText();
	}
	
	private static String toSocialAction(SocialOperation op) {
		switch (op) {
			case Insert: return "new";
			case Update: return "update";
			case Delete: return "delete";
			
			default: return null;
		}
	}
	
	private ObjectNode toJsonNode(Object value, String methodName) {
		ObjectNode node = null;
		
		try {
			 // Any valueToTree failure, including a result that is not an object, is logged under
			 // the caller's name and gives null instead of throwing.
			 node = (ObjectNode) Mapper.valueToTree(value);
		} catch (Exception e) {
			_log.exception(e, methodName);
		}
		
		return node;
	}

	@Override
	public Collection<JsonNode> getFeeds() {
		return new ArrayList<>(_feeds);
	}
	
	@Override
	public Collection<JsonNode> getItems() {
		// The list is copied but the nodes are shared, so later setItemAsNew flags show up in
		// lists already returned.
		return new ArrayList<>(_items);
	}

	@Override
	public void setItemAsNew(String itemId) {
		for (JsonNode item : _items) {
			// Every item with this ID is flagged, not only the first.
			if (getItemId(item).equals(itemId)) {
				((ObjectNode)item).put("IsNew", true);
			}
		}
	}
}
