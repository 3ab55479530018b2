package com.torsara.common.messaging;

/**
 * Receives every message delivered to it, one call per message.
 */
public interface IMessageConsumer {

    // Handles incoming messages
    // Parameters:
    // message - message to handle
    void onMessage(final IMessage message);

}
