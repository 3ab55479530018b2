/*
 * Supplies AWS session credentials to the SDK clients from the connect data fetched by
 * ConnectDataProvider. Each getCredentials call builds a fresh session credential from the current
 * data, and refresh re-fetches that data, blocking until the connect endpoint answers, so the next
 * call returns the new keys.
 */
package com.torsara.common.aws;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicSessionCredentials;
import com.torsara.sdk.interfaces.ILog;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CredentialsProvider implements AWSCredentialsProvider {

    private final ConnectDataProvider _connectDataProvider;
    private final ILog _log;

    @Inject
    public CredentialsProvider(ConnectDataProvider connectDataProvider, ILog log) {
        _connectDataProvider = connectDataProvider;
        _log = log.getSubLog(this);
    }

    @Override
    public AWSCredentials getCredentials() {
        ConnectData data = _connectDataProvider.getConnectData();
        return new BasicSessionCredentials(
                data.getCredentials().getAccessKeyId(),
                data.getCredentials().getSecretAccessKey(),
                data.getCredentials().getSessionToken());
    }

    @Override
    public void refresh() {
        _log.info("Refreshing Amazon credentials.");

        _connectDataProvider.refresh();
    }
}
