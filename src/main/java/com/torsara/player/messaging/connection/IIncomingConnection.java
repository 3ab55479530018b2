/*
 * Contract for registering routing-key consumers on an incoming message subscription, and for
 * starting and closing that subscription.
 */
package com.torsara.player.messaging.connection;

import com.torsara.common.messaging.IMessageConsumer;

import java.util.Collection;

public interface IIncomingConnection 
{
    void start(boolean persistent);
    void addKeysToBind(Collection<String> routingKeys, IMessageConsumer consumer);
    void bind(Collection<String> routingKeys, IMessageConsumer consumer, boolean waitForSubscription);
    void unbind(Collection<String> routingKeys);
    void dispose();
}
