/*
 * Loads social items that arrive on four keys built from the configured id, covering new and
 * favorited items in both the plain and CMS forms. initialize only registers the keys through
 * addKeysToBind, so it neither waits for nor starts a subscription. Each parsed item is handed to
 * the plain or the asset social cache through onOldItem, after favorites are marked.
 */
package com.torsara.player.messaging.consumer;

import com.torsara.common.messaging.IMessage;
import com.torsara.common.messaging.IMessageConsumer;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.messaging.connection.IIncomingConnection;
import com.torsara.player.social.AssetSocialCache;
import com.torsara.player.social.SocialActionType;
import com.torsara.player.social.SocialCache;
import com.torsara.player.social.SocialItemMessage;
import com.torsara.player.social.SocialItemParser;
import com.torsara.player.social.model.ServerSocialItem;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.util.Clock;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class InitialSocialConsumer implements IMessageConsumer 
{
    //region Fields

    private final IIncomingConnection _incomingConnection;
    private final SocialItemParser _parser;
    private final SocialCache _socialCache;
    private final AssetSocialCache _assetSocialCache;
    private final Settings _settings;
    private final ILog _log;

    //endregion

    //region Constructors

    @Inject
    public InitialSocialConsumer(IIncomingConnection incomingConnection, SocialItemParser parser, SocialCache socialCache, 
            AssetSocialCache assetSocialCache, Settings settings, ILog log) {

        _incomingConnection = incomingConnection;
        _parser = parser;
        _socialCache = socialCache;
        _assetSocialCache = assetSocialCache;
        _settings = settings;
        _log = log.getSubLog(this);
    }

    //endregion

    //region Public Methods

    public void initialize() {
        Collection<String> routingKeys = new ArrayList<String>();

        routingKeys.add(_settings.getEduId() + ".New.Social");
        routingKeys.add(_settings.getEduId() + ".Favorite.Social");
        routingKeys.add(_settings.getEduId() + ".New.SocialCMS");
        routingKeys.add(_settings.getEduId() + ".Favorite.SocialCMS");
        _incomingConnection.addKeysToBind(routingKeys, this);
    }

    //endregion

    //region IMessageConsumer

    @Override
    public void onMessage(IMessage message) {

        String routingKey = message.getRoutingKey();
        // The key suffix picks both the parser mode and the cache: a key such as 17.New.SocialCMS
        // goes to the asset cache, and 17.Favorite.Social goes to the plain one.
        boolean isCMS = routingKey.endsWith("CMS");

        SocialItemMessage itemMessage = _parser.toSocialItemMessage(message.getBody(), isCMS);

        // A null parse result skips the message without logging.
        if (itemMessage != null) {
            _log.debug("Received message on routing key '%s'. Item id: %s.", routingKey, itemMessage.getItemId());

            ServerSocialItem item = itemMessage.getItem();

            // Only favorites change the item; it is flagged and stamped with the current time
            // before being stored, while New items pass through unchanged.
            if (itemMessage.getActionType() == SocialActionType.Favorite) {
                item.setIsFavorite(true);
                item.setLastSaved(Clock.now());
            }

            if (isCMS) {
                // Both caches receive the same item and feed id list; only the target differs.
                _assetSocialCache.onOldItem(item, itemMessage.getFeedIds());
            } else {
                _socialCache.onOldItem(item, itemMessage.getFeedIds());
            }
        }
    }

    //endregion
}
