/*
 * Holds two flags fixed at construction: whether a persistent subscriber start empties the queue
 * first, and whether messages are de-duplicated and deleted before handling.
 */
package com.torsara.common.aws;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SqsSubscriberOptions {
    private final boolean _clearQueue;
    private final boolean _distinct;

    @Inject
    public SqsSubscriberOptions(boolean clearQueue, boolean distinct) {
        _clearQueue = clearQueue;
        _distinct = distinct;
    }

    public boolean clearQueue() {
        return _clearQueue;
    }

    public boolean distinct() {
        return _distinct;
    }
}
