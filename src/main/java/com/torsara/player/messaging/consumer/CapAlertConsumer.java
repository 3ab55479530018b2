/*
 * Turns JSON alert messages on the CapAlerts routing key into calls on the alert cache.
 * subscribeToAlerts registers this consumer without waiting for the subscription. onMessage reads
 * a MessageType name and an Alert object from each body, then dispatches new, updated or cancelled
 * alerts to the cache.
 */
package com.torsara.player.messaging.consumer;

import com.torsara.common.messaging.IMessage;
import com.torsara.common.messaging.IMessageConsumer;
import com.torsara.player.cap.CapAlertCache;
import com.torsara.player.messaging.connection.IIncomingConnection;
import com.torsara.player.model.cap.AlertMessageType;
import com.torsara.player.model.cap.CapAlert;
import com.torsara.sdk.interfaces.ILog;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CapAlertConsumer implements IMessageConsumer
{
    //region Fields

    private final IIncomingConnection _incomingConnection;
    private final CapAlertCache _alertCache;
    private final ObjectMapper _mapper;
    private final ILog _log;

    //endregion

    //region Constructors

    @Inject
    public CapAlertConsumer(IIncomingConnection incomingConnection, CapAlertCache alertCache, ObjectMapper mapper, ILog log) {
        _incomingConnection = incomingConnection;
        _alertCache = alertCache;
        _mapper = mapper;
        _log = log.getSubLog(this);
    }

    //endregion

    //region Public Methods

    public void subscribeToAlerts() {
        Collection<String> routingKeys = new ArrayList<String>();
        routingKeys.add("CapAlerts");
        // Passing false makes this call return at once, even before the connection has subscribed.
        _incomingConnection.bind(routingKeys, this, false);
    }

    //endregion

    //region IMessageConsumer

    @Override
    public void onMessage(IMessage message) {
        try {
            JsonNode messageNode = _mapper.readTree(message.getBody());
            // valueOf needs an exact enum constant name; an unknown name or a missing MessageType
            // field throws, ends up in the catch below, and the message is skipped.
            AlertMessageType messageType = AlertMessageType.valueOf(messageNode.get("MessageType").asText());
            // The Alert object is converted for every message type, including Cancel.
            CapAlert alert = _mapper.treeToValue(messageNode.get("Alert"), CapAlert.class);

            switch(messageType) {
                case Alert:
                    _alertCache.onNewAlert(alert, false, true);
                    break;
                case Update:
                    _alertCache.onUpdatedAlert(alert);
                    break;
                case Cancel:
                    _alertCache.onCancelledAlert(alert);
                    break;
            }
        } catch (Exception e) {
            // Any parse or cache failure is logged rather than thrown back to the incoming
            // connection.
            _log.exception(e, "onMessage");
        }
    }

    //endregion
}
