/*
 * Queue operations keyed by queue URL: send a body, receive messages with an optional wait
 * duration, delete by receipt handle, and clear a queue.
 */
package com.torsara.common.aws;

import java.util.List;

import org.joda.time.Duration;

public interface ISqsClient {
    void sendMessage(String queueUrl, String body) throws AwsException;

    List<SqsMessage> receiveMessage(String queueUrl) throws AwsException;

    List<SqsMessage> receiveMessage(String queueUrl, Duration waitTime) throws AwsException;

    void deleteMessage(String queueUrl, String receiptHandle) throws AwsException;

    void clearQueue(String queueUrl) throws AwsException;
}
