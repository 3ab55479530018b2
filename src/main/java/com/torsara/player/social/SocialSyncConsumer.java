/*
 * Replies to feed sync requests that arrive over an incoming message connection by sending back
 * the ids of the social items cached for that feed. subscribe must be called for each id before
 * its requests are delivered, since it binds that id's routing key to this consumer. onMessage
 * then reads the request with Jackson, collects item ids from the cache and passes them to the
 * client.
 */
package com.torsara.player.social;

import com.torsara.common.messaging.IMessage;
import com.torsara.common.messaging.IMessageConsumer;
import com.torsara.player.messaging.connection.IIncomingConnection;
import com.torsara.player.model.social.SocialSyncRequest;
import com.torsara.player.util.DataTypeUtils;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.social.SocialItem;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SocialSyncConsumer implements IMessageConsumer {

    private final IIncomingConnection _incomingConnection;
    private final SocialCache _cache;
    private final ISocialClient _client;
    private final ObjectMapper _mapper;
    private final ILog _log;

    @Inject
    public SocialSyncConsumer(
            IIncomingConnection incomingConnection,
            SocialCache cache,
            ISocialClient client,
            ObjectMapper mapper,
            ILog log) {
        _incomingConnection = incomingConnection;
        _cache = cache;
        _client = client;
        _mapper = mapper;
        _log = log.getSubLog(this);
    }

    public void subscribe(final String eduId) {
        Collection<String> routingKeys = new ArrayList<>();
        // For an eduId of "42" the bound key is "SocialSync.42.Server".
        routingKeys.add(String.format("SocialSync.%s.Server", eduId));
        _incomingConnection.addKeysToBind(routingKeys, this);
    }

    @Override
    public void onMessage(IMessage message) {
        try {
            final SocialSyncRequest request = _mapper.readValue(message.getBody(), SocialSyncRequest.class);
            // A body that reads as null is dropped without a reply or a log line.
            if (request != null) {
                String feedId = request.getFeedId();

                _log.info("[FeedId: %s] Received sync request.", feedId);
                // A feed with no cached items still gets a reply, with an empty id list.
                List<SocialItem> items = _cache.getSocialItems(feedId);
                List<String> itemIds = new ArrayList<>();
                for (SocialItem item : items) {
                    itemIds.add(item.getId());
                }

                _log.info("[FeedId: %s] Sending sync response %s.", feedId, DataTypeUtils.toString(itemIds));
                _client.sendSyncResponse(feedId, itemIds);
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so the failing message gets no retry here.
            _log.exception(e, "onMessage");
        }
    }
}
