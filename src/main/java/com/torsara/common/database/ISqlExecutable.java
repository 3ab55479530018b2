/*
 * A unit of database work run against a given connection; its result is untyped.
 */
package com.torsara.common.database;

public interface ISqlExecutable {
    Object execute(ISqlConnection connection) throws DbException;
}
