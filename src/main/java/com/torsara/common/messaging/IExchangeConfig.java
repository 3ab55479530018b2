/*
 * Settings needed to reach an exchange: address, credentials, heartbeat, timeout and SSL.
 */
package com.torsara.common.messaging;

public interface IExchangeConfig {

    String getName();

    String getHost();

    int getHeartbeat();

    int getPort();

    String getPassword();

    String getUserName();

    int getTimeout();

    boolean useSsl();

}
