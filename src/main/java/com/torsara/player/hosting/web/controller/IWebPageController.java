/*
 * Declares the contract the player uses to drive one web page. It covers the page's state and
 * readiness, view setup, loading and disposal, and display flags such as priority, video and
 * immediate show. It also covers the trigger behind the page and access to its social feeds and
 * items.
 */
package com.torsara.player.hosting.web.controller;

import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.web.controller.sdk.EventListener;
import com.torsara.player.html.IWebCore;
import com.torsara.player.model.social.SocialOperation;
import com.torsara.player.social.model.SocialItemInFeed;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.interfaces.IWebView;
import com.torsara.sdk.model.asset.Asset;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collection;
import java.util.List;

public interface IWebPageController {

	void setState(WebPageState state);

	WebPageState getState();

	boolean isReadyToShow();

	void resume();

	void dispose(boolean destroyPage);

	void setView(IWebCore webCore, IServiceProvider sp, EventListener eventListener);

	IWebView getView();

	boolean load();

	int getDuration();

	boolean isPriority();

	boolean containsVideo();

	void reloadIfNeeded();

	void stopLoadingTimer();

	boolean isHostedInZoning();

	String getAssetId();

	String getFullId();

	AppDefinition getApp();

	Asset getAsset();

	boolean showImmediately();

	void setShowImmediately(boolean value);

	boolean isPrepareDelayed();
	
	void setPrepareDelayed(boolean value);
	
	void setTrigger(WebPageTrigger trigger);
	
	WebPageTrigger getTrigger();
	
	/**
	 * The base implementation forwards this straight to the page's social service.
	 */
	void applySocialItemOp(SocialOperation opType, SocialItemInFeed item);
	
	Collection<JsonNode> getSocialFeeds();
	
	Collection<JsonNode> getSocialItems();

	void setSocialItems(List<SocialFeedDefinition> feeds, List<SocialItemInFeed> items);
	
	void onAppDestroy();
	
	void startListeningToSocialEvents();

	/**
	 * Identifies this controller instance, unlike getAssetId, which every controller for the same
	 * asset shares.
	 */
	String getUniqueId();

	void setSocialItemAsNew(String itemId);
}
