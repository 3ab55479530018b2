/*
 * Mutable holder for the connection details returned by the connect endpoint: queue name and URL,
 * heartbeat queue URL, upload bucket name and temporary credentials. ConnectDataProvider fills it
 * by asking the REST client to map the response onto this class; every field stays null until set
 * and nothing is validated here.
 */
package com.torsara.common.aws;

public class ConnectData {
    private String _queueName;
    private String _queueUrl;
    private UserCredentialData _credentials;
    private String _uploadDomainName;
    private String _heartbeatQueueUrl;

    public void setQueueName(String queueName) {
        _queueName = queueName;
    }

    public String getQueueName() {
        return _queueName;
    }

    public void setQueueUrl(String queueUrl) {
        _queueUrl = queueUrl;
    }

    public String getQueueUrl() {
        return _queueUrl;
    }

    public void setCredentials(UserCredentialData credentials) {
        _credentials = credentials;
    }

    public UserCredentialData getCredentials() {
        return _credentials;
    }

    public void setUploadDomainName(String domainName) {
        _uploadDomainName = domainName;
    }

    public String getUploadDomainName() {
        return _uploadDomainName;
    }

    public void setHeartbeatQueueUrl(String heartbeatQueueUrl) {
        _heartbeatQueueUrl = heartbeatQueueUrl;
    }

    public String getHeartbeatQueueUrl() {
        return _heartbeatQueueUrl;
    }
}
