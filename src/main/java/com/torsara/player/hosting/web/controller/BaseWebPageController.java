/*
 * Holds the shared state of a web page controller: the page, asset, app, listener, JSON mapper,
 * and a sub-log named after a per-instance number. Subclasses supply the view, loading and
 * lifecycle members of IWebPageController. They must set SocialService before any social method is
 * called, because those methods use it without a check. Controllers are equal when their asset IDs
 * match, while getUniqueId tells apart controllers of the same page until resetUniqueId issues a
 * new ID.
 */
package com.torsara.player.hosting.web.controller;

import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.web.controller.listener.IWebPageListener;
import com.torsara.player.model.social.SocialOperation;
import com.torsara.player.social.model.SocialItemInFeed;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.asset.Asset;
import com.torsara.sdk.model.html.WebPage;
import com.torsara.sdk.util.DataConverter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;

public abstract class BaseWebPageController implements IWebPageController {
	
	private static int _pageNumber = 0;
	
	private static int getNextPageNumber() {
		// Numbers run 1 to 99 and then wrap to 0, so the 100th controller gets 0 and later
		// controllers repeat earlier numbers in logs and in getFullId.
		_pageNumber = (_pageNumber + 1) % 100;
		return _pageNumber;
	}
	
	protected final WebPage WebPage;
	protected final IWebPageListener Listener;
	protected final ObjectMapper Mapper;
	protected final ILog Log;
	/**
	 * Volatile, so a service assigned on one thread is visible to social calls made on another.
	 */
	protected volatile IWebPageSocialService SocialService;
	
	private final int _number;
	private final Asset _asset;
	private final AppDefinition _app;
	
	private boolean _prepareDelayed;
	private boolean _showImmediately;
	private WebPageTrigger _trigger;
    
	/**
     * Distinguishes controllers of pages that share the same web page ID.
     */
	private String _uniqueId;
	
	protected BaseWebPageController(WebPage webPage, Asset asset,
			AppDefinition app, IWebPageListener listener, 
			ObjectMapper mapper, ILog log) {

		WebPage = webPage;
		_asset = asset;
		_app = app;
		Listener = listener;
		Mapper = mapper;
		_number = getNextPageNumber();
		Log = log.getSubLog(String.format("WebPageController-%d", _number));
		
		resetUniqueId();
	}

	protected void resetUniqueId() {
		_uniqueId = DataConverter.generateId();
	}
	
	@Override
	public String getUniqueId() {
		return _uniqueId;
	}
	
	@Override
	public AppDefinition getApp() {
		return _app;
	}
	
	@Override
	public Asset getAsset() {
		return _asset;
	}
	
	@Override
	public String getAssetId() {
		return _asset.getId();
	}

	@Override
	public String getFullId() {
		// Example: app "news", asset "a1" and number 7 give "news:a1 (#7)".
		return String.format("%s:%s (#%d)", getApp().getAppId(), getAssetId(), _number);
	}

	@Override
	public boolean isPriority() {
		return _asset.isPriority();
	}

	@Override
	public boolean containsVideo() {
		if (WebPage.containsVideo()) {
			return true;
		}
			
		// For a social app, the trigger data can also mark video through a PostType field equal to
		// "video"; non-social apps and missing trigger data stop here.
		if (!_app.isSocialApp() || _trigger == null || _trigger.getData() == null) {
			return false;
		}
		
		JsonNode node = _trigger.getData().get("PostType");
		return node != null && "video".equals(node.asText());
	}

	@Override
	public boolean showImmediately() {
		return _showImmediately;
	}

	@Override
	public void setShowImmediately(boolean value) {
		_showImmediately = value;
	}

	@Override
	public boolean isPrepareDelayed() {
		return _prepareDelayed;
	}
	
	@Override
	public void setPrepareDelayed(boolean value) {
		_prepareDelayed = value;
	}
	
	@Override
	public void setTrigger(WebPageTrigger trigger) {
		_trigger = trigger;
	}
	
	@Override
	public WebPageTrigger getTrigger() {
		return _trigger;
	}
	
	@Override
	public void applySocialItemOp(SocialOperation opType, SocialItemInFeed item) {
		SocialService.applyItem(opType, item);
	}
	
	@Override
	public Collection<JsonNode> getSocialFeeds() {
		return SocialService.getFeeds();
	}
	
	@Override
	public Collection<JsonNode> getSocialItems() {
		return SocialService.getItems();
	}

	@Override
	public void setSocialItemAsNew(String itemId) {
		SocialService.setItemAsNew(itemId);
	}
	
	/**
	 * Hash and equality use only the asset ID, so two controllers for the same asset match in sets
	 * and maps even when their unique IDs differ.
	 */
	@Override
	public int hashCode() {
		return getAssetId().hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BaseWebPageController)) {
			return false;
		}
		
		BaseWebPageController other = (BaseWebPageController) obj;
		return getAssetId().equals(other.getAssetId());
	}
}
