/*
 * Mutable bean holding temporary AWS credentials: access key id, secret key, session token and
 * expiry, which are exposed read-only through ICredentials. The setters and getters let Jackson
 * fill in and write out the object.
 */
package com.torsara.common.aws;

import com.torsara.common.messaging.ICredentials;
import com.torsara.sdk.util.json.JsonDateFromWCFStringDeserializer;
import com.torsara.sdk.util.json.JsonDateToWCFStringSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.joda.time.DateTime;

public class UserCredentialData implements ICredentials {
    private String _accessKeyId;
    private String _secretAccessKey;
    private String _sessionToken;
    private DateTime _expiration;

    public void setAccessKeyId(String accessKeyId) {
        _accessKeyId = accessKeyId;
    }

    @Override
    public String getAccessKeyId() {
        return _accessKeyId;
    }

    public void setSecretAccessKey(String secretAccessKey) {
        _secretAccessKey = secretAccessKey;
    }

    @Override
    public String getSecretAccessKey() {
        return _secretAccessKey;
    }

    public void setSessionToken(String sessionToken) {
        _sessionToken = sessionToken;
    }

    @Override
    public String getSessionToken() {
        return _sessionToken;
    }

    /**
     * Only the expiration uses custom JSON handling. It is read with
     * JsonDateFromWCFStringDeserializer and written with JsonDateToWCFStringSerializer, while the
     * string fields use default binding.
     */
    @JsonDeserialize(using = JsonDateFromWCFStringDeserializer.class)
    public void setExpiration(DateTime expiration) {
        _expiration = expiration;
    }

    @Override
    @JsonSerialize(using = JsonDateToWCFStringSerializer.class)
    public DateTime getExpiration() {
        return _expiration;
    }
}
