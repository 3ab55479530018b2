package com.torsara.player.social;

import com.torsara.player.messaging.consumer.SocialConsumer;
import com.torsara.player.social.model.SocialItemInFeed;
import com.torsara.player.util.DataTypeUtils;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.ISocialItemListener;
import com.torsara.sdk.model.social.SocialFeedDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Social feed APIs including client for initial load of social feed data.
 */
@Singleton
public class SocialService {

    /**
     * Class constructor.
     * @param client Client for requesting social posts from the server.
     * @param socialConsumer Message consumer for social posts.
     * @param socialCache Caches social items and listeners.
     * @param socialFetcher Provides cached social items for asset feeds.
     * @param log Log.
     */
    @Inject
    public SocialService(ISocialClient client,
                         SocialConsumer socialConsumer,
                         SocialCache socialCache,
                         AssetSocialCache socialFetcher,
                         ILog log) {
        _client = client;
        _socialConsumer = socialConsumer;
        _socialCache = socialCache;
        _assetSocialCache = socialFetcher;
        _log = log.getSubLog(this);
    }

    /**
     * Connects to a new social feed and starts requesting data.
     * @param feedDef Social feed definition.
     */
    public void connectToFeed(final SocialFeedDefinition feedDef) {
        // Only a newly added feed triggers loading, so repeated connects do not start extra
        // threads.
        if (_socialCache.addFeed(feedDef)) {
            requestFromCache(feedDef.getId());
        }
    }

    private void requestFromCache(final String feedId) {

        _log.info("Requesting social items from cache for feed '%s'.", feedId);

        // Runs off the calling thread because loading the cache and server requests may block.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Request from cache
                List<String> cachedItemIds = _socialCache.loadFeed(feedId);

                // Subscribe to the feed's messages
                _socialConsumer.subscribeToSocialFeed(feedId);

                // Request from server
                requestFromServer(feedId, cachedItemIds);
            }
        });
        thread.start();
    }

    private void requestFromServer(String feedId, Collection<String> cachedItemIds) {
        // Request from server
        Collection<String> feedIds = new ArrayList<>(1);
        feedIds.add(feedId);
        _log.debug("[Feed: %s] Requesting social items from the server.", feedId);
        _client.requestItemsForFeeds(feedIds, cachedItemIds);
    }

    /**
     * Connects to the given asset's feed and starts requesting data.
     * @param feedDef Social feed definition.
     * @param assetId Feed asset ID.
     * @return Cached social items that match the feed.
     */
    public Collection<SocialItemInFeed> connectToAssetFeed(final SocialFeedDefinition feedDef, final String assetId) {

        // Read on the caller's thread so cached matches can be returned right away.
        final List<SocialItemInFeedMatch> itemMatches = _assetSocialCache.getItemsForFeed(feedDef, assetId);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String feedId = feedDef.getId();
                // Subscribe to the feed's messages
                _socialConsumer.subscribeToSocialFeed(feedId);

                // Request from server
                requestFromServer(feedId, toItemIds(itemMatches));
            }
        });
        thread.start();

        return toItems(itemMatches);
    }

    private static Collection<String> toItemIds(Collection<SocialItemInFeedMatch> itemMatches) {
        List<String> itemIds = new ArrayList<>();
        for (SocialItemInFeedMatch itemMatch : itemMatches) {
            itemIds.add(itemMatch.getItem().getId());
        }
        return itemIds;
    }

    private static Collection<SocialItemInFeed> toItems(Collection<SocialItemInFeedMatch> itemMatches) {
        List<SocialItemInFeed> items = new ArrayList<>();
        for (SocialItemInFeedMatch itemMatch : itemMatches) {
            // Items that are cached but do not match the feed are left out of the result.
            if (itemMatch.isMatch()) {
                items.add(itemMatch.getItem());
            }
        }
        return items;
    }

    /**
     * Disconnects feed with the given ID from the server and stops listening to new posts.
     * @param feedId Social feed ID.
     */
    public void disconnectFromSocialFeed(String feedId) {
        // Unsubscribes only when the cache reports the feed was actually removed.
        if (_socialCache.removeFeed(feedId)) {
            _socialConsumer.unsubscribeFromSocialFeed(feedId);
        }
    }

    /**
     * Requests social items for all social feeds.
     */
    public void requestSocialItems() {
        Collection<String> feedIds = getFeedIds();
        _log.info("Requesting social items for feeds %s.", DataTypeUtils.toString(feedIds));
        // Null cached IDs asks for items without listing what is already held.
        _client.requestItemsForFeeds(feedIds, null);
    }

    /**
     * Gets all social feed IDs.
     * @return Social feed IDs.
     */
    public Collection<String> getFeedIds() {
        return _socialCache.getFeedIds();
    }

    /**
     * Adds a new listener to the given social feed.
     * @param feedId ID of feed to listen to.
     * @param listener Listener.
     */
    public void addListener(String feedId, ISocialItemListener listener) {
        _socialCache.addListenerToFeed(listener, feedId);
    }

    /**
     * Removes a listener from the given social feed.
     * @param feedId ID of feed to stop listening to.
     * @param listener Listener.
     */
    public void removeListener(String feedId, ISocialItemListener listener) {
        // Unsubscribes from the feed only when the cache reports the removal should end the
        // subscription.
        if (_socialCache.removeListenerFromFeed(listener, feedId, true)) {
            _socialConsumer.unsubscribeFromSocialFeed(feedId);
        }
    }

    public void registerInternalListener(IInternalSocialItemListener listener) {
        _assetSocialCache.registerInternalListener(listener);
    }

    private final ISocialClient _client;
    private final SocialConsumer _socialConsumer;
    private final SocialCache _socialCache;
    private final AssetSocialCache _assetSocialCache;
    private final ILog _log;

} // class
