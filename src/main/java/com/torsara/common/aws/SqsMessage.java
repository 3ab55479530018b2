/*
 * Holds one parsed queue message and exposes it as an IMessage. The receipt handle serves as the
 * tag used for deletion, while the server and sync flags drive de-duplication and ordering in the
 * client and subscriber.
 */
package com.torsara.common.aws;

import com.torsara.common.messaging.IMessage;

public class SqsMessage implements IMessage {
    private final String _routingKey;
    private final String _body;
    private final String _receiptHandle;
    private final boolean _isServerMessage;
    private final boolean _isSyncMessage;

    public SqsMessage(String routingKey, String body, String receiptHandle, boolean isServerMessage, boolean isSyncMessage) {
        _routingKey = routingKey;
        _body = body;
        _receiptHandle = receiptHandle;
        _isServerMessage = isServerMessage;
        _isSyncMessage = isSyncMessage;
    }

    /**
     * The tag is the receipt handle, which is what deleteMessage needs to remove this message from
     * the queue.
     */
    @Override
    public String getTag() {
        return _receiptHandle;
    }

    @Override
    public String getRoutingKey() {
        return _routingKey;
    }

    @Override
    public String getCorrelationId() {
        return null; // Correlation ids are not used for SQS messages.
    }

    @Override
    public long getBodySize() {
        return 0; // Body sizes are not recorded for SQS messages.
    }

    @Override
    public String getBody() {
        return _body;
    }

    public boolean isServerMessage() {
        return _isServerMessage;
    }

    public boolean isSyncMessage() {
        return _isSyncMessage;
    }
}
