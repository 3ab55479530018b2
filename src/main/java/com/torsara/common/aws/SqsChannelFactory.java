/*
 * Creates SQS-backed subscribers for the messaging layer. Each subscribe call builds a new
 * SqsSubscriber that shares this factory's client, connect data provider, options and sub-log,
 * then starts it with the caller's persistent flag before returning it, so the caller always
 * receives an already started subscriber and never has to call start itself.
 */
package com.torsara.common.aws;

import com.torsara.common.messaging.IChannelFactory;
import com.torsara.common.messaging.IMessageConsumer;
import com.torsara.common.messaging.ISubscriber;
import com.torsara.sdk.interfaces.ILog;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SqsChannelFactory implements IChannelFactory {

    private final ISqsClient _client;
    private final IConnectDataProvider _connectDataProvider;
    private final SqsSubscriberOptions _options;
    private final ILog _log;

    @Inject
    public SqsChannelFactory(
            ISqsClient client,
            IConnectDataProvider connectDataProvider,
            SqsSubscriberOptions options,
            ILog log) {
        _client = client;
        _connectDataProvider = connectDataProvider;
        _options = options;
        _log = log.getSubLog(this);
    }

    @Override
    public ISubscriber subscribe(IMessageConsumer consumer, boolean persistent) {
        SqsSubscriber subscriber = new SqsSubscriber(consumer, _client, _connectDataProvider, _options, _log);
        subscriber.start(persistent);
        return subscriber;
    }
}
