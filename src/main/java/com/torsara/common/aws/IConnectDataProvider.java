/*
 * Contract for obtaining queue and upload details after initializing with a token.
 */
package com.torsara.common.aws;

public interface IConnectDataProvider {
    void initialize(String token);

    String getQueueName();

    String getQueueUrl();

    String getUploadDomainName();

    String getHeartbeatQueueUrl();
}
