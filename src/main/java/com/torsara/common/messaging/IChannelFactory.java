package com.torsara.common.messaging;

public interface IChannelFactory {
	/**
	 * Attaches the consumer to a new subscription; autoAck is passed through as the
	 * acknowledgement mode.
	 */
	ISubscriber subscribe(IMessageConsumer messageConsumer, boolean autoAck);
}
