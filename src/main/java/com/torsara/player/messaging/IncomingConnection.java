/*
 * Routes messages from a single channel subscription to consumers registered per routing key.
 * Consumers register keys through addKeysToBind or bind, which fill a shared map guarded by its
 * own monitor, and onMessage looks up each message's key in that map and hands the message on.
 * start subscribes on a background thread and releases a latch that bind can wait on. dispose
 * closes the subscription on another thread and arms a fresh latch, and the subscriber and latch
 * are only changed while holding the subscription lock.
 */
package com.torsara.player.messaging;

import com.torsara.common.messaging.IChannelFactory;
import com.torsara.common.messaging.IMessage;
import com.torsara.common.messaging.IMessageConsumer;
import com.torsara.common.messaging.ISubscriber;
import com.torsara.player.messaging.connection.IIncomingConnection;
import com.torsara.sdk.interfaces.ILog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class IncomingConnection implements IIncomingConnection, IMessageConsumer
{
    //region Fields

    private final IChannelFactory _channelFactory;
    private final ILog _log;

    /**
     * Guards _subscriber and the latch replacement; the start and dispose threads both take it, so
     * a close cannot interleave with a subscribe.
     */
    private final Object _subscriptionLock;
    private ISubscriber _subscriber;
    /**
     * Counted down once per subscription, and replaced with an unreleased latch after dispose, so
     * the next bind that waits blocks until start subscribes again.
     */
    private CountDownLatch _subscriptionLatch;

    /**
     * Holds one consumer per routing key; registering a key again replaces its earlier consumer.
     */
    private final Map<String, IMessageConsumer> _consumers;

    //endregion

    //region Constructors

    @Inject
    public IncomingConnection(IChannelFactory channelFactory, ILog log) {
        _channelFactory = channelFactory;
        _log = log.getSubLog(this);

        _consumers = new HashMap<>();

        _subscriptionLock = new Object();
        _subscriptionLatch = new CountDownLatch(1);
    }

    //endregion

    //region Subscribe

    @Override
    public void start(final boolean persistent) {
        //Subscribing to the channel may block. Run it on a different thread.
        final IncomingConnection connection = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (_subscriptionLock) {
                    // Only the first start after construction or dispose subscribes; later calls
                    // restart the existing subscriber, and the persistent flag is not passed on to
                    // it.
                    if (_subscriber == null) {
                        _subscriber = _channelFactory.subscribe(connection, persistent);
                        _subscriptionLatch.countDown();
                    } else {
                        _subscriber.start(false);
                    }
                }
            }
        }).start();
    }

    //endregion

    //region Message Consumption

    @Override
    public void onMessage(IMessage message) {
        String routingKey = message.getRoutingKey();
        _log.verbose("Received message with routing key %s.", routingKey);

        //Find the consumer registered for this routing key and use it to consume the message
        IMessageConsumer consumer = findConsumerForRoutingKey(routingKey);
        // A message whose key has no registered consumer is dropped after the warning in
        // findConsumerForRoutingKey; a consumer's runtime exception is logged here so it does not
        // reach the subscriber.
        if (consumer != null) {
            try {
                consumer.onMessage(message);
            } catch (RuntimeException e) {
                _log.exception(e, String.format("consume(%s)", routingKey));
            }
        }
    }

    private IMessageConsumer findConsumerForRoutingKey(String routingKey) {
        //Find a registered consumer for a message with this routing key

        synchronized (_consumers) {
            IMessageConsumer consumer = _consumers.get(routingKey);
            if (consumer == null) {
                _log.warn("Could not find a consumer for routing key '%s'.", routingKey);
            }
            return consumer;
        }
    }

    //endregion

    //region Bind

    @Override
    public void addKeysToBind(Collection<String> routingKeys, IMessageConsumer consumer) {
        addConsumer(routingKeys, consumer);
    }

    private void addConsumer(Collection<String> routingKeys, IMessageConsumer consumer) {
        synchronized (_consumers) {
            for (String key : routingKeys) {
                _consumers.put(key, consumer);
            }
        }
    }

    @Override
    public void bind(Collection<String> routingKeys, IMessageConsumer consumer, boolean waitForSubscription) {

        addConsumer(routingKeys, consumer);

        // Blocks until a start thread has subscribed; if start is never called, this call returns
        // only when the thread is interrupted.
        if (waitForSubscription) {
            try {
                _subscriptionLatch.await();
            } catch (InterruptedException e) {}
        }
    }

    @Override
    public void unbind(Collection<String> routingKeys) {
        synchronized (_consumers) {
            for (String key : routingKeys) {
                _consumers.remove(key);
            }
        }
    }

    //endregion

    //region Dispose

    @Override
    public void dispose() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                _log.debug("Disposing.");
                synchronized (_subscriptionLock) {
                    if (_subscriber != null) {
                        _subscriber.close();
                        _subscriber = null;
                        _subscriptionLatch = new CountDownLatch(1);
                    }
                }
            }
        };
        thread.start();
    }

    //endregion
}
