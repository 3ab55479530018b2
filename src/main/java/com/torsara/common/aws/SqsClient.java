/*
 * Wraps the AWS SDK SQS client to send, receive and delete messages and to empty a queue. Every
 * public operation follows one pattern: it runs the SDK call and keeps any RuntimeException, which
 * AwsUtils turns into an AwsException. If the error code is ExpiredToken or QueueDoesNotExist, it
 * refreshes the shared credentials provider and calls itself again with the same arguments; any
 * other error is thrown. Received bodies are parsed as JSON envelopes into SqsMessage objects.
 * Clearing a queue either purges it or drains it, depending on its approximate message count.
 */
package com.torsara.common.aws;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.GetQueueAttributesResult;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.PurgeQueueRequest;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.amazonaws.services.sqs.model.ReceiveMessageResult;
import com.torsara.common.util.ThreadUtils;
import com.torsara.sdk.interfaces.ILog;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.Duration;

@Singleton
public class SqsClient implements ISqsClient {
    /**
     * This queue attribute holds the approximate count of visible messages, which count reads so
     * clearQueue can choose between purging and draining.
     */
    private final static String MessageCountAttribute = "ApproximateNumberOfMessages";
    /**
     * SQS returns at most 10 messages per receive call and allows a long-poll wait of at most 20
     * seconds, so longer requested waits are capped here.
     */
    private final static int MaxMessagesPerReceive = 10;
    private final static int MaxWaitTimeInSeconds = 20;
    /**
     * Only a count strictly above 600 triggers a purge; at exactly 600 the queue is still drained
     * message by message.
     */
    private final static int MaxMessageCountBeforePurge = 600;

    private final AmazonSQSClient _client;
    private final CredentialsProvider _credentialsProvider;
    private final ObjectMapper _mapper;
    private final ILog _log;

    @Inject
    public SqsClient(CredentialsProvider credentialsProvider, ObjectMapper mapper, ILog log) {
        _client = createClient(credentialsProvider);
        _credentialsProvider = credentialsProvider;
        _mapper = mapper;
        _log = log.getSubLog(this);
        _log.info("Socket timeout is 60s.");
    }

    /**
     * Socket reads time out after 60000 ms, which matches the constructor's log line, and AwsUtils
     * applies the proxy settings before the client is built.
     */
    private static AmazonSQSClient createClient(CredentialsProvider credentialsProvider) {
        ClientConfiguration config = new ClientConfiguration();
        config.setSocketTimeout(60000);
        AwsUtils.setProxy(config);
        return new AmazonSQSClient(credentialsProvider, config);
    }

    @Override
    public void sendMessage(String queueUrl, String message) throws AwsException {
        // The failure is kept instead of handled in the catch, so the conversion, the credential
        // check and the retry below all run outside the try block.
        Exception exception = null;
        try {
            _client.sendMessage(queueUrl, message);
        } catch (RuntimeException e) {
            exception = e;
        }

        if (exception != null) {
            AwsException awsException = AwsUtils.newException(exception);

            if (!shouldRefreshCredentials(awsException)) {
                throw awsException;
            }

            // After the refresh the whole call repeats, and a further ExpiredToken or
            // QueueDoesNotExist starts another refresh.
            _credentialsProvider.refresh();
            sendMessage(queueUrl, message);
        }
    }

    @Override
    public List<SqsMessage> receiveMessage(String queueUrl) throws AwsException {
        return receiveMessage(queueUrl, null);
    }

    @Override
    public List<SqsMessage> receiveMessage(String queueUrl, Duration waitTime) throws AwsException {
        ReceiveMessageRequest request = new ReceiveMessageRequest(queueUrl);
        request.setMaxNumberOfMessages(MaxMessagesPerReceive);
        if (waitTime != null) {
            // Whole seconds are taken and capped at 20, so 45 s becomes 20 and 1500 ms becomes 1;
            // a null wait leaves the field unset and the queue's own wait setting applies.
            int waitTimeInSeconds = Math.min((int) waitTime.getStandardSeconds(), MaxWaitTimeInSeconds);
            request.setWaitTimeSeconds(waitTimeInSeconds);
        }

        Exception exception = null;
        ReceiveMessageResult result = null;
        try {
            result = _client.receiveMessage(request);
        } catch (RuntimeException e) {
            exception = e;
        }

        if (exception != null) {
            AwsException awsException = AwsUtils.newException(exception);

            if (!shouldRefreshCredentials(awsException)) {
                throw awsException;
            }

            _credentialsProvider.refresh();
            return receiveMessage(queueUrl, waitTime);
        }

        // A null SDK result gives null, not an empty list, so callers must tell the two apart.
        return result != null ? toSqsMessages(result.getMessages()) : null;
    }

    private static boolean shouldRefreshCredentials(AwsException e) {
        String errorCode = e.getErrorCode();
        return "ExpiredToken".equals(errorCode) || "QueueDoesNotExist".equals(errorCode);
    }

    /**
     * Messages that fail to convert are skipped, and only the last sync message is kept and moved
     * to the end: A, S1, B, S2 yields A, B, S2.
     */
    private List<SqsMessage> toSqsMessages(List<Message> messages) {
        SqsMessage syncMessage = null;
        List<SqsMessage> sqsMessages = new ArrayList<>(messages.size());

        for (Message message : messages) {
            SqsMessage sqsMessage = toSqsMessage(message);
            if (sqsMessage != null) {
                if (sqsMessage.isSyncMessage()) {
                    syncMessage = sqsMessage;
                } else {
                    sqsMessages.add(sqsMessage);
                }
            }
        }

        if (syncMessage != null) {
            sqsMessages.add(syncMessage);
        }

        return sqsMessages;
    }

    /**
     * Returns null when the body is missing, the JSON has no Body field, or parsing throws; the
     * exception is logged, not rethrown, so one bad message never fails the batch.
     */
    private SqsMessage toSqsMessage(Message message) {
        SqsMessage sqsMessage = null;

        try {
            String messageBody = message.getBody();
            if (messageBody == null) {
                _log.warn("Ignoring message without body.");
            } else {
                _log.verbose("Received message '%s'.", messageBody);

                JsonNode rootNode = _mapper.readTree(messageBody);
                String routingKey = getMessageValue(rootNode, "RoutingKey");
                String body = getMessageValue(rootNode, "Body");
                // A flag is true only when its text is exactly "true", so a JSON boolean true and
                // the string "true" both count.
                boolean isServerMessage = "true".equals(getMessageValue(rootNode, "IsServerMessage"));
                boolean isSyncMessage = "true".equals(getMessageValue(rootNode, "IsSyncMessage"));
                if (body != null) {
                    sqsMessage = new SqsMessage(routingKey, body, message.getReceiptHandle(), isServerMessage, isSyncMessage);
                } else {
                    _log.warn("Ignoring message without body.");
                }
            }
        } catch (Exception e) {
            _log.exception(e, "toSqsMessage");
        }

        return sqsMessage;
    }

    /**
     * Objects and arrays come back as JSON text, scalars as text, and a missing field as null; an
     * explicit JSON null gives the string "null".
     */
    private static String getMessageValue(JsonNode message, String name) {
        String value = null;
        JsonNode node = message.get(name);
        if (node != null) {
            if (node.isContainerNode()) {
                value = node.toString();
            } else {
                value = node.asText();
            }
        }

        return value;
    }

    @Override
    public void deleteMessage(String queueUrl, String receiptHandle) throws AwsException {
        _log.info("Start delete message from '%s'.", queueUrl);

        Exception exception = null;
        try {
            _client.deleteMessage(queueUrl, receiptHandle);
        } catch (RuntimeException e) {
            exception = e;
        } finally {
            _log.info("End delete message from '%s'.", queueUrl);
        }

        if (exception != null) {
            AwsException awsException = AwsUtils.newException(exception);

            if (!shouldRefreshCredentials(awsException)) {
                throw awsException;
            }

            _credentialsProvider.refresh();
            deleteMessage(queueUrl, receiptHandle);
        }
    }

    @Override
    public void clearQueue(String queueUrl) throws AwsException {
        Exception exception = null;
        try {
            // Counting runs inside the try, so a failed attribute read also goes through the
            // refresh-and-retry path.
            int messageCount = count(queueUrl);
            if (messageCount > MaxMessageCountBeforePurge) {
                _log.info("Too many messages in queue (%s). Purging queue instead of deleting messages.", messageCount);
                _client.purgeQueue(new PurgeQueueRequest().withQueueUrl(queueUrl));
                // SQS can take up to a minute to complete a purge, so the call waits that long
                // before it returns.
                ThreadUtils.sleep(Duration.standardMinutes(1));
            } else {
                _log.info("Approximate number of messages in queue: %d.", messageCount);
                deleteAllMessages(queueUrl);
            }
        } catch (RuntimeException e) {
            exception = e;
        }

        if (exception != null) {
            AwsException awsException = AwsUtils.newException(exception);

            if (!shouldRefreshCredentials(awsException)) {
                throw awsException;
            }

            _credentialsProvider.refresh();
            clearQueue(queueUrl);
        }
    }

    /**
     * Returns 0 when the result or the attribute is missing; a non-numeric value throws
     * NumberFormatException, which clearQueue converts like any other runtime failure.
     */
    private int count(String queueUrl) {
        int count = 0;
        List<String> attributeNames = new ArrayList<>();
        attributeNames.add(MessageCountAttribute);
        GetQueueAttributesResult result = _client.getQueueAttributes(queueUrl, attributeNames);
        if (result != null) {
            String countAsString = result.getAttributes().get(MessageCountAttribute);
            if (countAsString != null) {
                count = Integer.parseInt(countAsString);
            }
        }

        return count;
    }

    /**
     * Each receive waits one second, and the loop ends at the first empty batch; SDK failures
     * reach clearQueue, whose retry starts again from counting.
     */
    private void deleteAllMessages(String queueUrl) {
        ReceiveMessageRequest request = new ReceiveMessageRequest(queueUrl);
        request.setMaxNumberOfMessages(MaxMessagesPerReceive);
        request.setWaitTimeSeconds(1);
        List<Message> messages;
        do {
            messages = _client.receiveMessage(request).getMessages();
            for (Message message : messages) {
                _client.deleteMessage(queueUrl, message.getReceiptHandle());
            }
        }
        while (!messages.isEmpty());
    }
}
