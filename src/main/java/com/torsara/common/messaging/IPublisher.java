package com.torsara.common.messaging;

/**
 * Publishes messages
 */
public interface IPublisher {

    // Publish a message
    // Parameters:
    // routingKey - routing key (aka topic) sent out with the message
    // message - message to send
    void publish(final String routingKey, final String message);

}
