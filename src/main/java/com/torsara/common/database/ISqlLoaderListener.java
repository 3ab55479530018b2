/*
 * Receives the cursor produced by an asynchronous load, such as the one started by
 * ISqlConnectionFactory.asyncLoad.
 */
package com.torsara.common.database;

public interface ISqlLoaderListener {
    void onLoaded(ISqlCursor cursor);
}
