/*
 * Received message view: tag, body, routing key, body size and correlation id.
 */
package com.torsara.common.messaging;

public interface IMessage {

    String getTag();

    String getBody();

    String getRoutingKey();

    long getBodySize();

    String getCorrelationId();

}
