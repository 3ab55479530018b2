/*
 * Fetches connection details from the connect endpoint using a token and the app name, and serves
 * them to the AWS clients. initialize stores the token and blocks in refresh until a fetch
 * succeeds, retrying every 30 seconds. The getters read the last result under the same lock, so
 * they wait while a refresh is running, and getConnectData returns null before the first
 * initialize.
 */
package com.torsara.common.aws;

import com.torsara.common.rest.IRestClient;
import com.torsara.common.rest.RestClientException;
import com.torsara.common.util.EndpointProvider;
import com.torsara.common.util.ThreadUtils;
import com.torsara.sdk.interfaces.ILog;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.Duration;

public class ConnectDataProvider implements IConnectDataProvider {

    private static final Duration WaitBeforeReconnect = Duration.standardSeconds(30);

    private final String _appName;
    private final EndpointProvider _endpointProvider;
    private final IRestClient _restClient;
    private final ILog _log;

    /**
     * Guards _data; refresh holds it for the whole retry loop, so readers never see a
     * half-finished refresh.
     */
    private final Object _dataLock;
    private ConnectData _data;

    private String _token;

    public ConnectDataProvider(String appName, EndpointProvider endpointProvider, IRestClient restClient, ILog log) {
        _appName = appName;
        _endpointProvider = endpointProvider;
        _restClient = restClient;
        _log = log.getSubLog(this);

        _dataLock = new Object();
    }

    @Override
    public void initialize(String token) {
        _token = token;

        refresh();
    }

    public void refresh() {
        synchronized (_dataLock) {
            // Loops without limit: a failed attempt yields null, so the thread sleeps 30 seconds
            // and tries again while still holding the lock.
            do {
                _data = connectOnce();
                if (_data == null) {
                    ThreadUtils.sleep(WaitBeforeReconnect);
                }
            } while (_data == null);
        }
    }

    private ConnectData connectOnce() {
        // Build parameters
        Map<String, String> params = new HashMap<>();
        params.put("token", _token);
        params.put("appname", _appName);

        // Send request to retrieve connect data
        ConnectData data;
        try {
            data = _restClient.get(_endpointProvider.getConnectEndpoint(), ConnectData.class, params);
            // A null body is turned into an exception so it is logged through the generic handler
            // and counted as a failed attempt.
            if (data == null) {
                throw new Exception("Connect data is not of the right type.");
            }
        } catch (RestClientException rce) {
            _log.warn("Could not connect to SQS: %s.", rce.getMessage());
            data = null;
        } catch (Exception e) {
            _log.exception(e, "connectOnce");
            data = null;
        }
        return data;
    }

    public ConnectData getConnectData() {
        synchronized (_dataLock) {
            return _data;
        }
    }

    @Override
    public String getQueueName() {
        return getConnectData().getQueueName();
    }

    @Override
    public String getQueueUrl() {
        return getConnectData().getQueueUrl();
    }

    @Override
    public String getUploadDomainName() {
        return getConnectData().getUploadDomainName();
    }

    @Override
    public String getHeartbeatQueueUrl() {
        return getConnectData().getHeartbeatQueueUrl();
    }
}
