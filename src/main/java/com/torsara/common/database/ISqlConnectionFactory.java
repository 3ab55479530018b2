/*
 * Creates connections, keeps tables in existence or drops them, and runs an asynchronous load that
 * hands its cursor to a listener.
 */
package com.torsara.common.database;

public interface ISqlConnectionFactory {
    ISqlConnection create() throws DbException;

    void ensureTableExists(String tableName, Class modelClass);

    void dropTable(String tableName);

    void asyncLoad(String tableName, ISqlLoaderListener listener);

    void close();
}
