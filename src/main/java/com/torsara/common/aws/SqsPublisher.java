/*
 * Publishes a string to a queue URL through ISqsClient, logging any AwsException as a warning
 * instead of throwing it, so callers get no signal that a send failed.
 */
package com.torsara.common.aws;

import com.torsara.common.messaging.IPublisher;
import com.torsara.sdk.interfaces.ILog;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SqsPublisher implements IPublisher {
    private final ISqsClient _client;
    private final ILog _log;

    @Inject
    public SqsPublisher(ISqsClient client, ILog log) {
        _client = client;
        _log = log;
    }

    @Override
    public void publish(String queueUrl, String message) {
        try {
            _client.sendMessage(queueUrl, message);
        } catch (AwsException e) {
            _log.warn("Could not publish message. Error code: %s, error message: %s",
                      e.getErrorCode(), e.getMessage());
        }
    }
}
