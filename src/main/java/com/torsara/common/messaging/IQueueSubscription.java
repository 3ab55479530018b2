package com.torsara.common.messaging;

/**
 * Pull-style reading from a queue; dispose ends the subscription.
 */
public interface IQueueSubscription {

    // Reads next message from the queue
    IMessage getNext() throws InterruptedException, MessagingException;

    void dispose();

}
