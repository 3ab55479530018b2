/*
 * Read access to one row's values by column name; the caller chooses the result type.
 */
package com.torsara.common.database;

public interface IRow {
    <T> T getValue(String columnName) throws DbException;
}
