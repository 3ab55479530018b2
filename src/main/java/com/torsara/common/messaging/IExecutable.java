/*
 * Work run against a RabbitMQ Channel, returning a caller-typed result or IOException.
 */
package com.torsara.common.messaging;

import com.rabbitmq.client.Channel;

import java.io.IOException;

public interface IExecutable {

    <T> T run(Channel channel) throws IOException;

}
