package com.torsara.common.messaging;

/**
 * Named queue whose declare, bind and unbind steps all go through a given channel.
 */
public interface IMessageQueue {

    String getName();

    // Recreates the queue
    void recreate(final IChannel channel) throws MessagingException;

    // Declares the queue without binding anything to it
    void declare(final IChannel channel) throws MessagingException;

    // Binds the queue using the given channel
    // Parameters:
    // channel - channel to bind with
    // exchangeName - exchange name
    // routingKey - routing key
    void bind(final IChannel channel, final String exchangeName, final String routingKey) throws MessagingException;

    // Unbinds the queue using the given channel
    // Parameters:
    // channel - channel to unbind with
    // exchangeName - exchange name
    // routingKey - routing key
    void unbind(final IChannel channel, final String exchangeName, final String routingKey) throws MessagingException;

}
