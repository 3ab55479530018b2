package com.torsara.common.messaging;

public interface IChannelFactory {
	/**
	 * Attaches the consumer to a new subscription; persistent is passed through to the subscriber's
	 * start.
	 */
	ISubscriber subscribe(IMessageConsumer messageConsumer, boolean persistent);
}
