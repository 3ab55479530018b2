/*
 * Walks the loaded rows, reading each one as an object, and can insert or delete rows through the
 * same handle.
 */
package com.torsara.common.database;

public interface ISqlCursor {
    int getCount();

    boolean moveToNext();

    <T> T get() throws DbException;

    void insert(Object item) throws DbException;

    void insert(ColumnValue... values) throws DbException;

    void delete();

    void delete(String key);


}
