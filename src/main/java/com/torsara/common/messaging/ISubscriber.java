package com.torsara.common.messaging;

/**
 * Subscriber started once with an acknowledgement mode, then closed.
 */
public interface ISubscriber {

    // Starts subscriber
    // Parameters:
    // autoAck - true if autoack after getting one is needed, false otherwise
    void start(boolean autoAck);

    void close();
}
