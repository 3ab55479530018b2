package com.torsara.common.messaging;

import org.joda.time.DateTime;

/**
 * Credential represents a Sts session token.
 */
public interface ICredentials {

    /**
     * Parts of a temporary session credential that expires at getExpiration.
     */
    String getAccessKeyId();

    String getSecretAccessKey();

    String getSessionToken();

    DateTime getExpiration();

}
