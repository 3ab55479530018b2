/*
 * Defines a database connection whose operations address tables by name. It can create and drop
 * tables, count rows, select rows as objects of a type the caller chooses, and insert, merge,
 * update and delete rows. Most operations come as overloads that add, in turn, a where clause,
 * separate where arguments and a row limit. Every operation except close reports failure as
 * DbException.
 */
package com.torsara.common.database;

import java.util.List;

public interface ISqlConnection {
    void close();

    /**
     * Takes a model class along with the table name when creating a table.
     */
    void createTable(String tableName, Class modelClass) throws DbException;

    boolean tableExists(String tableName) throws DbException;

    void dropTable(String tableName) throws DbException;

    int count(String tableName) throws DbException;

    int count(String tableName, String whereClause) throws DbException;

    int count(String tableName, String whereClause, String[] whereArgs) throws DbException;

    <T> List<T> select(String tableName) throws DbException;

    <T> List<T> select(String tableName, String whereClause) throws DbException;

    <T> List<T> select(String tableName, String whereClause, int limit) throws DbException;

    <T> List<T> select(String tableName, String whereClause, String[] whereArgs) throws DbException;

    <T> List<T> select(String tableName, String whereClause, String[] whereArgs, int limit) throws DbException;

    <T> T selectSingle(String tableName, String whereClause) throws DbException;

    <T> T selectSingle(String tableName, String whereClause, String[] whereArgs) throws DbException;

    void insert(String tableName, Object item) throws DbException;

    /**
     * Inserts one row from explicit column/value pairs rather than from an object's fields.
     */
    void insert(String tableName, ColumnValue... values) throws DbException;

    void merge(String tableName, Object item, String... keys) throws DbException;

    int update(String tableName, Object item, String... keys) throws DbException;

    /**
     * Unlike the plain overload, these update overloads also take a where clause, and in the last
     * form its arguments, alongside the key names.
     */
    int update(String tableName, String whereClause, Object item, String... keys) throws DbException;

    int update(String tableName, String whereClause, String[] whereArgs, Object item, String... keys) throws DbException;

    /**
     * All three delete overloads return an int; the one without a clause names only the table.
     */
    int delete(String tableName) throws DbException;

    int delete(String tableName, String whereClause) throws DbException;

    int delete(String tableName, String whereClause, String[] whereArgs) throws DbException;

}
