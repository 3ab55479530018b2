/*
 * Connection lifecycle contract: connect, dispose, check state, and return textual report lines.
 */
package com.torsara.common.messaging;

import java.util.Collection;

public interface IConnection {

    void connect();

    void dispose();

    boolean isConnected();

    Collection<String> getReport();

}
