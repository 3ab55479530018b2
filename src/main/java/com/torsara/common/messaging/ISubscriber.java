package com.torsara.common.messaging;

/**
 * Subscriber started once, persistent or not, then closed.
 */
public interface ISubscriber {

    // Starts subscriber
    // Parameters:
    // persistent - true to keep receiving, false to stop after the first receive
    void start(boolean persistent);

    void close();
}
