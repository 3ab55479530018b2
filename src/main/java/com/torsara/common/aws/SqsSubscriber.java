package com.torsara.common.aws;

import com.torsara.common.messaging.IMessageConsumer;
import com.torsara.common.messaging.ISubscriber;
import com.torsara.common.util.ThreadUtils;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.util.Clock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Consumes one SQS queue on a single background thread. start() does nothing while a thread
 * exists, and close() only asks that thread to stop.
 */
public class SqsSubscriber implements ISubscriber {
    private final static Duration WaitAfterReceiveFailure = Duration.standardSeconds(30);
    private final static Duration ShortWaitTime = Duration.standardSeconds(1);

    private final SqsSubscriberOptions _options;
    private final IMessageConsumer _consumer;
    private final ISqsClient _client;
    private final IConnectDataProvider _connectDataProvider;
    private final ILog _log;

    /**
     * Volatile so the consume thread sees a stop requested from another thread.
     */
    private volatile boolean _isStopping;
    private Thread _consumeThread;
    private Thread _stoppedThread;
    private final Object _startLock;

    /**
     * @param consumer
     *            receive and process messages
     * @param client
     *            send/receive requests to the AWS SQS service
     * @param connectDataProvider
     *            provides connection data used to subscribe to queues
     * @param options
     *            settings for ISubscriber
     * @param log
     *            parent log
     */
    public SqsSubscriber(IMessageConsumer consumer,
                         ISqsClient client,
                         IConnectDataProvider connectDataProvider,
                         SqsSubscriberOptions options,
                         ILog log) {
        _consumer = consumer;
        _client = client;
        _connectDataProvider = connectDataProvider;
        _options = options;
        _log = log.getSubLog(this);
        _startLock = new Object();
    }

    @Override
    public void start(final boolean persistent) {
        synchronized (_startLock) {
            if (_consumeThread == null) {
                _isStopping = false;
                // Runs on the caller's thread while holding _startLock, and only for persistent
                // subscriptions. It retries every 30 seconds until the clear succeeds.
                if (_options.clearQueue() && persistent) {
                    clearQueue();
                }

                final Thread previousThread = _stoppedThread;
                _stoppedThread = null;
                _consumeThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (previousThread != null) {
                            try {
                                previousThread.join();
                            } catch (InterruptedException e) {
                                _log.warn("Interrupted while waiting for the previous consume thread.");
                            }
                        }
                        consume(persistent);
                    }
                });

                _consumeThread.start();
            }
        }
    }

    private void clearQueue() {
        while (true) {
            try {
                DateTime startTime = Clock.now();
                _client.clearQueue(_connectDataProvider.getQueueUrl());
                Duration duration = new Duration(startTime, Clock.now());
                _log.info("Cleared the SQS queue in %ds.", duration.getStandardSeconds());
                return;
            } catch (AwsException e) {
                _log.warn("Could not clearQueue. Error code: %s, error message: %s",
                          e.getErrorCode(), e.getMessage());
                ThreadUtils.sleep(WaitAfterReceiveFailure);
            }
        }
    }

    /**
     * A failed receive leaves messages null and waits 30 seconds. A non-persistent subscriber
     * stops after its first successful receive, even an empty one.
     */
    private void consume(boolean persistent) {
        while (!_isStopping && isCurrentConsumeThread()) {
            List<SqsMessage> messages = null;
            try {
                messages = receiveMessages();
            } catch (AwsException e) {
                _log.warn("Could not receive messages. Error code: %s, error message: %s",
                          e.getErrorCode(), e.getMessage());
            }

            if (messages != null) {
                for (SqsMessage message : checkForSyncMessage(messages)) {
                    onMessage(message);
                }

                if (!persistent) {
                    stopIfCurrent();
                }
            } else {
                ThreadUtils.sleep(WaitAfterReceiveFailure);
            }
        }
    }

    private boolean isCurrentConsumeThread() {
        synchronized (_startLock) {
            return _consumeThread == Thread.currentThread();
        }
    }

    private void stopIfCurrent() {
        synchronized (_startLock) {
            if (_consumeThread == Thread.currentThread()) {
                close();
            }
        }
    }

    /**
     * Receive a batch of messages; with server messages present, keep receiving until none are left.
     */
    private List<SqsMessage> receiveMessages() throws AwsException {
        return receiveMessages(null);
    }

    /**
     * Receive a batch of messages; with server messages present, keep receiving until none are left.
     *
     * @param waitTime how long to wait for messages, or null for no wait
     */
    private List<SqsMessage> receiveMessages(Duration waitTime) throws AwsException {
        List<SqsMessage> messages = _client.receiveMessage(_connectDataProvider.getQueueUrl(), waitTime);

        // Only get another batch of messages if the current batch contains server messages.
        if (shouldDistinct(messages)) {
            // Keeps receiving until a batch comes back null or empty, then removes duplicates
            // across all batches.
            while (true) {
                List<SqsMessage> batchOfMessages = _client.receiveMessage(_connectDataProvider.getQueueUrl(), waitTime);
                if (batchOfMessages != null && !batchOfMessages.isEmpty()) {
                    messages.addAll(batchOfMessages);
                } else {
                    break;
                }
            }

            // Taken from LinkedHashMap values, so the batch order is kept after this.
            messages = distinct(messages);
        }

        return messages;
    }

    /**
     * Check whether or not the provided list of messages should be de-duplicated.
     */
    private boolean shouldDistinct(List<SqsMessage> messages) {
        boolean result = false;

        // With the distinct option on, de-duplicate when any server message is present.
        if (_options.distinct() && messages != null && !messages.isEmpty()) {
            for (SqsMessage message : messages) {
                if (message.isServerMessage()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Remove any messages that have the same body as a previous one. Those are deleted. Only the messages that
     * aren't deleted are returned.
     *
     * @param messages messages to distinct
     */
    private List<SqsMessage> distinct(List<SqsMessage> messages) {
        // The first message seen with a given body is kept. Later copies are deleted from the
        // queue at once and never handled.
        Map<String, SqsMessage> map = new LinkedHashMap<>();
        for (SqsMessage message : messages) {
            if (map.containsKey(message.getBody())) {
                // This message has a body that was previously added, so delete it.
                deleteMessage(message);
            } else {
                map.put(message.getBody(), message);
            }
        }

        return new ArrayList<>(map.values());
    }

    /**
     * A failed delete is logged, not thrown.
     */
    private void deleteMessage(SqsMessage message) {
        try {
            _client.deleteMessage(_connectDataProvider.getQueueUrl(), message.getTag());
        } catch (AwsException e) {
            _log.exception(e, String.format("deleteMessage(%s)", message.getBody()));
        }
    }

    /**
     * Only the last message is checked. Later batches use a 1-second wait and are appended until
     * one comes back empty.
     */
    private List<SqsMessage> checkForSyncMessage(List<SqsMessage> messages) {
        if (!messages.isEmpty()) {
            // If the last message is a sync message, receive any other pending messages first
            // and put the sync message after them.
            SqsMessage lastMessage = messages.get(messages.size() - 1);
            if (lastMessage.isSyncMessage()) {
                messages.remove(messages.size() - 1);
                try {
                    while (true) {
                        List<SqsMessage> batchOfMessages = receiveMessages(ShortWaitTime);
                        if (batchOfMessages != null && !batchOfMessages.isEmpty()) {
                            messages.addAll(batchOfMessages);
                        } else {
                            break;
                        }
                    }

                    messages.add(lastMessage);
                } catch (AwsException e) {
                    _log.warn("Could not receive messages. Error code: %s, error message: %s",
                              e.getErrorCode(), e.getMessage());
                }
            }
        }

        return messages;
    }

    private void onMessage(SqsMessage message) {
        // With the distinct option on, delete the message before handling it
        // so it is not received again if handling fails.
        boolean deleteFirst = _options.distinct();
        if (deleteFirst) {
            deleteMessage(message);
        }

        try {
            _consumer.onMessage(message);
        } catch (Exception e) {
            _log.exception(e, String.format("onMessage(%s)", message.getBody()));
        }

        // With distinct off, the message is deleted after handling even if the consumer threw, so
        // it is not received again.
        if (!deleteFirst) {
            deleteMessage(message);
        }
    }

    @Override
    public void close() {
        synchronized (_startLock) {
            if (_consumeThread != null) {
                _isStopping = true;
                _stoppedThread = _consumeThread;
                _consumeThread = null;
            }
        }
    }
}
