package com.torsara.player.hosting.zoning;

import com.torsara.player.hosting.asset.InternalAssetProvider;
import com.torsara.player.hosting.launcher.IAppStarter;
import com.torsara.player.hosting.launcher.data.ZoningData;
import com.torsara.sdk.interfaces.IWebView;
import com.torsara.sdk.model.asset.Asset;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

/**
 * The zoning host page: one web view that shows the zoned apps, their banner and tickers. Pages
 * are named by their page id (the controller's unique id).
 */
public interface IZoningHost {

    ZoningHostState getState();

    void setData(ZoningData data);

    IWebView getView();

    /**
     * Pages are named by page id; the later page calls name the page by the same id.
     */
    void prepare(String pageId, IZoningWebPageController page);

    /**
     * Reloads the whole host with new data, unlike reload(pageId), which reloads one page.
     */
    void reload(ZoningData data);

    /**
     * Removes one page; dispose() without an argument tears down the whole host.
     */
    void dispose(String pageId);

    /**
     * Shows the page without a transition and without waiting.
     */
    void show(String pageId);

    /**
     * Moves to the page with the configured transition and waits for the host to confirm it.
     */
    void transition(String pageId);

    void reload(String pageId);

    void sendSocialItem(String pageId, String action, ObjectNode itemNode);

    void reportPlay(String assetId, String referenceId, String additionalInfo, int playDuration);

    void downloadResources(String appId, IAppStarter starter, InternalAssetProvider assetProvider, List<Asset> assets);

    void downloadResource(String resourceUrl, String assetId, String appId, String providerId);

    void onResourceDownloaded(String appId, String assetId, String providerId);

    /**
     * These three answer requests from the host page; each reply carries the request token back.
     */
    void sendTrigger(String pageId, String requestToken);

    void sendSocialFeeds(String pageId, String requestToken);

    void sendSocialItems(String pageId, String requestToken);

    /**
     * The host page asks for its startup data; the token may be null.
     */
    void sendInitialData(String requestToken);

    /**
     * Reports from the host page about one page, for that page's controller.
     */
    void onAppPrepared(String pageId);

    void onAppError(String pageId, String errorMessage);

    void onAppTransitioned(String pageId);

    void setCanInterrupt(String pageId, boolean canInterrupt);

    void onAppFinished(String pageId);

    void setListener(String pageId, String eventName);

    void dispose();
}
