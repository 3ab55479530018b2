/*
 * Keeps the social caches in step with live changes for individual feeds. subscribeToSocialFeed
 * binds twelve routing keys per feed and waits for the subscription, and unsubscribeFromSocialFeed
 * removes the same set. onMessage parses each body, picks the plain or the asset cache from the
 * key's CMS suffix, and maps the action to a new, update or delete call on that cache.
 */
package com.torsara.player.messaging.consumer;

import com.torsara.common.messaging.IMessage;
import com.torsara.common.messaging.IMessageConsumer;
import com.torsara.player.messaging.connection.IIncomingConnection;
import com.torsara.player.social.AssetSocialCache;
import com.torsara.player.social.SocialCache;
import com.torsara.player.social.SocialItemMessage;
import com.torsara.player.social.SocialItemParser;
import com.torsara.player.social.model.ServerSocialItem;
import com.torsara.player.util.DataTypeUtils;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.util.Clock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SocialConsumer implements IMessageConsumer
{
    //region Constants

    private static final String[] Keys = new String[] {"New", "Delete", "Favorite", "Unfavorite", "Approved", "Allow"};

    //endregion

    //region Fields

    private final IIncomingConnection _incomingConnection;
    private final SocialItemParser _parser;
    private final SocialCache _socialCache;
    private final AssetSocialCache _assetSocialCache;
    private final ILog _log;

    //endregion

    //region Constructors

    @Inject
    public SocialConsumer(IIncomingConnection incomingConnection, SocialItemParser parser, 
            SocialCache socialCache, AssetSocialCache assetSocialCache, ILog log) {

        _incomingConnection = incomingConnection;
        _parser = parser;
        _socialCache = socialCache;
        _assetSocialCache = assetSocialCache;
        _log = log.getSubLog(this);
    }

    //endregion

    //region Public Methods

    public void subscribeToSocialFeed(String feedId) {
        // The keys are registered first, and then the call blocks until the connection's start
        // thread has subscribed.
        _incomingConnection.bind(getRoutingKeys(feedId), this, true);
    }

    private static Collection<String> getRoutingKeys(String feedId) {
        Collection<String> routingKeys = new ArrayList<String>();
        for (String key : Keys) {
            // For feed id f1 this produces f1.New.Social and f1.New.SocialCMS through to
            // f1.Allow.SocialCMS: six actions times two forms, which makes twelve keys.
            routingKeys.add(String.format("%s.%s.Social", feedId, key));
            routingKeys.add(String.format("%s.%s.SocialCMS", feedId, key));
        }
        return routingKeys;
    }

    public void unsubscribeFromSocialFeed(String feedId) {
        // Rebuilding the list from the same feed id removes exactly the twelve keys that
        // subscribeToSocialFeed bound.
        _incomingConnection.unbind(getRoutingKeys(feedId));
    }

    //endregion

    //region IMessageConsumer

    @Override
    public void onMessage(IMessage message) {

        String routingKey = message.getRoutingKey();
        // Keys ending in CMS, such as f1.Delete.SocialCMS, select CMS parsing and the asset cache.
        boolean isCMS = routingKey.endsWith("CMS");

        //Parse the message
        SocialItemMessage socialItemMessage = _parser.toSocialItemMessage(message.getBody(), isCMS);

        // A null parse result drops the message without a log entry.
        if (socialItemMessage != null) {
            String itemId = socialItemMessage.getItemId();
            List<String> feedIds = socialItemMessage.getFeedIds();
            _log.debug("Received message on routing key '%s'. Item id: %s. Feed ids: %s.", routingKey, itemId, DataTypeUtils.toString(feedIds));

            //Pass the ServerSocialItem model along to be processed/broadcast
            ServerSocialItem item = socialItemMessage.getItem();

            switch (socialItemMessage.getActionType()) {
                // New, Allow and Approved all add the item to the chosen cache in the same way.
                case New:
                case Allow:
                case Approved:
                    if (isCMS) {
                        _assetSocialCache.onNewItem(item, feedIds);
                    } else {
                        _socialCache.onNewItem(item, feedIds);
                    }
                    break;
                case Favorite:
                    // Favorite and Unfavorite only set the flag and stamp the current time before
                    // sending the item as an update.
                    item.setIsFavorite(true);
                    item.setLastSaved(Clock.now());
                    if (isCMS) {
                        _assetSocialCache.onUpdateItem(item, feedIds);
                    } else {
                        _socialCache.onUpdateItem(item, feedIds);
                    }
                    break;
                case Unfavorite:
                    item.setIsFavorite(false);
                    item.setLastSaved(Clock.now());
                    if (isCMS) {
                        _assetSocialCache.onUpdateItem(item, feedIds);
                    } else {
                        _socialCache.onUpdateItem(item, feedIds);
                    }
                    break;
                case Delete:
                    // Deletion passes only the item id and the feed ids, not the parsed item.
                    if (isCMS) {
                        _assetSocialCache.onDeleteItem(itemId, feedIds);
                    } else {
                    _socialCache.onDeleteItem(itemId, feedIds);
                    }
                    break;
            }
        }
    }

    //endregion
}
