package com.torsara.player.events;

import com.torsara.common.messaging.IMessage;
import com.torsara.common.messaging.IMessageConsumer;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.messaging.connection.IIncomingConnection;
import com.torsara.sdk.interfaces.ILog;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands events sent to this player's event routing key to the EventService.
 */
@Singleton
public class EventConsumer implements IMessageConsumer
{
    //region Fields

    private final IIncomingConnection _incomingConnection;
    private final EventService _eventService;
    private final ObjectMapper _mapper;
    private final Settings _settings;
    private final ILog _log;

    //endregion

    //region Constructors

    @Inject
    public EventConsumer(IIncomingConnection incomingConnection, EventService eventService, ObjectMapper mapper, Settings settings, ILog log) {
        _incomingConnection = incomingConnection;
        _eventService = eventService;
        _mapper = mapper;
        _settings = settings;
        _log = log.getSubLog(this);
    }

    //endregion

    //region Initialization

    public void initialize() {
        Collection<String> routingKeys = new ArrayList<String>();
        // For eduId "abc" this binds "PlayerEvents.abc.Server".
        routingKeys.add(String.format("PlayerEvents.%s.Server", _settings.getEduId()));

        _incomingConnection.bind(routingKeys, this, false);
    }

    //endregion

    //region IMessageConsumer

    @Override
    public void onMessage(IMessage message) {
        // Any failure is logged and the message dropped, so it never reaches the EventService.
        try {
            // The body is {"EventId":"...","IsOn":true}; a missing EventId throws and is logged
            // below.
            JsonNode messageNode = _mapper.readTree(message.getBody());
            // get is case-sensitive, unlike the shared mapper's bean reading, so the field must be
            // spelled EventId.
            String eventId = messageNode.get("EventId").asText();
            // path gives a missing node rather than null, and a missing IsOn reads as false,
            // meaning off.
            boolean isOn = messageNode.path("IsOn").asBoolean();

            _log.info("Received event: %s", eventId);
            _eventService.onEvent(eventId, isOn);
        } catch (Exception e) {
            _log.exception(e, "onMessage");
        }
    }

    //endregion
}
