package com.torsara.common.messaging;

/**
 * Channel to which message consumers are attached and from which they are removed.
 */
public interface IChannel {

    // Adds consumer
    // Parameters:
    // consumer - instance of IMessageConsumer to add
    void addConsumer(final IMessageConsumer consumer);

    // Remove consumer
    // Parameters:
    // consumer - instance of IMessageConsumer to remove
    void removeConsumer(final IMessageConsumer consumer);

}
