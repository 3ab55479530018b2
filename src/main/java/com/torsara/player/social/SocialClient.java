/*
 * Sends this player's social requests to the server as JSON over HTTP POST. Each public method
 * builds a payload stamped with the edu id from settings and passes it to post. post serializes
 * the payload with the injected ObjectMapper and sends it to the endpoint from EndpointProvider,
 * with the edu token as a "token" parameter. Failures never reach the caller: a serialization
 * error is logged and nothing is sent, and an HttpException is logged as a warning.
 */
package com.torsara.player.social;

import com.torsara.common.http.HttpException;
import com.torsara.common.http.IHttpClient;
import com.torsara.common.util.EndpointProvider;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.model.message.payload.FeedRequestPayload;
import com.torsara.player.model.social.SocialSyncResponse;
import com.torsara.sdk.interfaces.ILog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SocialClient implements ISocialClient {

    private final Settings _settings;
    private final IHttpClient _client;
    private final EndpointProvider _endpointProvider;
    private final ObjectMapper _mapper;
    private final ILog _log;

    @Inject
    public SocialClient(Settings settings, IHttpClient client, EndpointProvider endpointProvider, ObjectMapper mapper, ILog log) {
        _settings = settings;
        _client = client;
        _endpointProvider = endpointProvider;
        _mapper = mapper;
        _log = log.getSubLog(this);
    }

    /**
     * Sends the feed ids together with the ids of items already held, to the social feed endpoint.
     */
    @Override
    public void requestItemsForFeeds(Collection<String> feedIds, Collection<String> cachedItemIds) {
        FeedRequestPayload request = new FeedRequestPayload(_settings.getEduId(), feedIds, cachedItemIds);
        post(_endpointProvider.getSocialFeedEndpoint(), request);
    }

    @Override
    public void sendSyncResponse(String feedId, List<String> itemIds) {
        SocialSyncResponse response = new SocialSyncResponse(_settings.getEduId(), feedId, itemIds);
        post(_endpointProvider.getSocialSyncEndpoint(), response);
    }

    private void post(String url, Object body) {
        String bodyAsString = serialize(body);
        // A null body means serialization failed, so the request is skipped.
        if (bodyAsString != null) {
            Map<String, String> params = new HashMap<>();
            params.put("token", _settings.getEduToken());
            try {
                _client.post(url, bodyAsString, params);
            } catch (HttpException e) {
                _log.warn("Could not post to '%s'. %s", url, e.getMessage());
            }
        }
    }

    /**
     * Returns null instead of throwing when Jackson cannot write the payload.
     */
    private String serialize(Object payload) {
        String serialized;
        try {
            serialized = _mapper.writeValueAsString(payload);
        } catch (JsonProcessingException e) {
            _log.exception(e, "serialize");
            serialized = null;
        }
        return serialized;
    }
}
