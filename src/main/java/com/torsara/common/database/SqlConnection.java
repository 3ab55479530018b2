/*
 * Maps plain Java classes to SQLite tables over one SQLiteDatabase and runs table creation,
 * queries, inserts, updates, merges and deletes against it. A table's definition is built by
 * reflection on the first createTable for that name and cached in a map that is shared with the
 * factory and its other connections. Selects, inserts, updates and merges look the definition up
 * and throw DbException for a table that was never registered there. Several methods rethrow
 * SQLite failures as DbException, keeping only the original message.
 */
package com.torsara.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.torsara.sdk.data.DataId;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class SqlConnection extends BaseConnection implements ISqlConnection {

    private final SQLiteDatabase _db;
    /**
     * Table name to definition, shared by reference with SqlConnectionFactory and every connection
     * it makes, so a definition built here is visible to all of them; every access locks on the
     * map itself.
     */
    private final Map<String, TableDef> _tableDefs;

    public SqlConnection(SQLiteDatabase db, Map<String, TableDef> tableDefs) {
        _db = db;
        _tableDefs = tableDefs;
    }

    //region ISqlConnection implementation
    @Override
    public void createTable(String table, Class type) throws DbException {
        // A definition already cached under this name is reused and type is ignored; the
        // definition also stays cached if the create statement below fails.
        TableDef tableDef = ensureTableDef(table, type);

        // Because the statement says "if not exists", an existing table is left exactly as it is,
        // columns included.
        executeSql(getCreateTableSql(tableDef));
    }

    /**
     * Unlike ensureTableDef this never builds a definition, so the typed methods work only on
     * tables registered through createTable on a connection sharing this map.
     */
    private TableDef getTableDef(String table) throws DbException {
        synchronized (_tableDefs) {
            TableDef result = _tableDefs.get(table);

            if (result == null) {
                throw new DbException("Invalid table '%1$s.", table);
            }

            return result;
        }
    }

    /**
     * The lookup and the put run under one lock, so two threads cannot each build and store a
     * definition for the same name.
     */
    private TableDef ensureTableDef(String table, Class<?> type) {
        synchronized (_tableDefs) {
            TableDef result = _tableDefs.get(table);

            if (result == null) {
                result = createTableDef(table, type);
                _tableDefs.put(table, result);
            }

            return result;
        }
    }

    /**
     * Produces one column per data member, in the order DataUtils.getDataMembers returns them,
     * named after the field and typed by DataType.fromType; fields carrying DataId become the
     * primary key. Example: a class with fields name and age and no DataId yields columns _id,
     * name, age.
     */
    private static TableDef createTableDef(String table, Class<?> type) {
        List<ColumnDef> columns = new ArrayList<ColumnDef>();

        boolean hasId = false;

        for (Field field : DataUtils.getDataMembers(type)) {
            // Each set starts with NONE, and PRIMARY_KEY and AUTO_INCREMENT are added alongside it
            // rather than replacing it.
            EnumSet<ColumnDefFlags> flags = EnumSet.of(ColumnDefFlags.NONE);

            DataId dataId = field.getAnnotation(DataId.class);

            if (dataId != null) {
                flags.add(ColumnDefFlags.PRIMARY_KEY);

                if (dataId.isAutoInc()) {
                    flags.add(ColumnDefFlags.AUTO_INCREMENT);
                }

                hasId = true;
            }

            columns.add(new ColumnDef(field.getName(), DataType.fromType(field.getType()), flags));
        }

        if (!hasId) {
            // The synthetic key is inserted at index 0, so it comes first in the create statement
            // and getPrimaryKey finds it.
            columns.add(0, new ColumnDef("_id", DataType.INTEGER, EnumSet.of(ColumnDefFlags.PRIMARY_KEY, ColumnDefFlags.AUTO_INCREMENT)));
        }

        return new TableDef(table, columns, type);
    }

    /**
     * Example: table people with columns _id and name gives "create table if not exists people(_id
     * T primary key autoincrement, name T);", where each T is the DataType name.
     */
    private static String getCreateTableSql(TableDef tableDef) {
        StringBuilder sb = new StringBuilder();

        sb.append(String.format("create table if not exists %1$s(", tableDef.getName()));

        boolean firstColumn = true;

        for (ColumnDef columnDef : tableDef.getColumns()) {
            // The separator goes before every column except the first, so no trailing comma is
            // left before the closing parenthesis.
            if (!firstColumn) {
                sb.append(", ");
            } else {
                firstColumn = false;
            }

            addColumnDef(sb, columnDef);
        }

        sb.append(");");

        return sb.toString();
    }

    /**
     * SQLite accepts autoincrement only after an integer primary key, so the key clause must be
     * appended before it.
     */
    private static void addColumnDef(StringBuilder sb, ColumnDef columnDef) {
        sb.append(String.format("%1$s %2$s", columnDef.getName(), columnDef.getDataType().getName()));

        if (columnDef.isPrimaryKey()) {
            sb.append(" primary key");
        }

        if (columnDef.isAutoIncrement()) {
            sb.append(" autoincrement");
        }
    }

    @Override
    public void dropTable(String table) throws DbException {
        // The drop and the removal of the cached definition share the map's lock, so the next
        // createTable rebuilds the definition from its class. If execSQL throws, the definition
        // stays cached.
        synchronized (_tableDefs) {
            executeSql(String.format("drop table if exists %1$s", table));

            _tableDefs.remove(table);
        }
    }

    /**
     * execSQL runs a single statement that returns no rows; only the SQLException message is
     * carried into the DbException.
     */
    private void executeSql(String sql) throws DbException {
        try {
            _db.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e.getMessage());
        }
    }

    @Override
    public boolean tableExists(String table) throws DbException {
        // sqlite_master holds one row per schema object; the table name is bound as an argument
        // and compared exactly.
        String queryString = "type='table' AND name=?";
        return count("sqlite_master", queryString, new String[]{table}) != 0;
    }

    @Override
    public int count(String table) throws DbException {
        return count(table, null);
    }

    @Override
    public int count(String table, String where) throws DbException {
        return count(table, where, null);
    }

    @Override
    public int count(String table, String where, String[] args) throws DbException {
        try {
            // The count is taken by fetching every matching row with all its columns and asking
            // the cursor for its size, not with count(*). A null where counts the whole table.
            Cursor cur = _db.query(table, null, where, args, null, null, null);

            try {
                return cur.getCount();
            } finally {
                // Closing in finally releases the cursor even when getCount throws.
                cur.close();
            }
        } catch (Exception e) {
            throw new DbException(e.getMessage());
        }
    }

    @Override
    public <T> T selectSingle(String table, String where) throws DbException {
        return selectSingle(table, where, null);
    }

    @Override
    public <T> T selectSingle(String table, String where, String[] args) throws DbException {
        // Checked before querying, so an unregistered table fails with DbException without
        // touching the database.
        TableDef tableDef = getTableDef(table);

        try {
            Cursor cur = _db.query(table, null, where, args, null, null, null);

            try {
                // The query has no ordering or limit, so which matching row comes first is up to
                // SQLite; no rows gives null.
                return cur.moveToNext()
                        ? DataUtils.createItem(tableDef.getItemType(), cur)
                        : null;
            } finally {
                cur.close();
            }
        } catch (Exception e) {
            throw new DbException(e.getMessage());
        }
    }

    @Override
    public <T> List<T> select(String table) throws DbException {
        return select(table, null);
    }

    @Override
    public <T> List<T> select(String table, String where) throws DbException {
        return select(table, where, null);
    }

    @Override
    public <T> List<T> select(String table, String where, String[] args) throws DbException {
        // A limit of 0 means no limit.
        return select(table, where, args, 0);
    }

    @Override
    public <T> List<T> select(String table, String where, int limit) throws DbException {
        return select(table, where, null, limit);
    }

    @Override
    public <T> List<T> select(String table, String where, String[] args, int limit) throws DbException {
        final TableDef tableDef = getTableDef(table);

        List<T> result = new ArrayList<T>();

        try {
            final Class<?> type = tableDef.getItemType();
            // The item class needs a public no-argument constructor; getConstructor sees only
            // public ones, and its failure ends up as a DbException through the catch below.
            final Constructor<T> constructor = (Constructor<T>) type.getConstructor();
            // Looked up once per call and reused for every row.
            final List<Field> dataMembers = DataUtils.getDataMembers(type);

            // The limit goes to SQLite as a string: 5 becomes "5", while 0 or a negative value
            // passes null, meaning no LIMIT clause.
            Cursor cur = _db.query(table, null, where, args, null, null, null, limit > 0 ? Integer.toString(limit) : null);
            try {
                while (cur.moveToNext()) {
                    T item = constructor.newInstance();
                    DataUtils.setDataMembers(item, dataMembers, cur);

                    result.add(item);
                }
            } finally {
                cur.close();
            }
        } catch (Exception e) {
            throw new DbException(e.getMessage());
        }

        return result;
    }

    @Override
    public void insert(String table, Object item) throws DbException {
        TableDef tableDef = getTableDef(table);

        try {
            // insertOrThrow reports failure by throwing SQLException, which becomes a DbException;
            // a -1 result is reported the same way.
            final long result = _db.insertOrThrow(table, null, DataUtils.createContentValues(tableDef, item));

            if (result == -1) {
                throw new DbException("Could not insert into '%1$s'.", table);
            }
        } catch (SQLException e) {
            throw new DbException(e.getMessage());
        }
    }

    @Override
    public void insert(String table, ColumnValue... values) throws DbException {
        TableDef tableDef = getTableDef(table);

        // SQLiteDatabase.insert returns -1 instead of throwing on a constraint or SQL error, so
        // this check is the only failure signal here.
        final long result = _db.insert(table, null, createRow(tableDef, values));

        if (result == -1) {
            throw new DbException("Could not insert into '%1$s'.", table);
        }
    }

    /**
     * Names that are not columns of the table are skipped silently. Example: values name="a" and
     * extra=1 produce a row holding only name.
     */
    private static ContentValues createRow(TableDef tableDef, ColumnValue... columnValues) {
        ContentValues cv = new ContentValues();

        for (ColumnValue columnValue : columnValues) {
            String name = columnValue.getName();

            ColumnDef columnDef = tableDef.getColumn(name);

            if (columnDef == null) {
                continue;
            }

            DataUtils.setValue(cv, columnDef, columnValue.getValue());
        }

        return cv;
    }

    @Override
    public int update(String table, Object item, String... dataMembers) throws DbException {
        TableDef tableDef = getTableDef(table);

        // The key value is embedded in the where clause as a quoted literal, so no bind arguments
        // are passed.
        return update(table, getWhereClause(tableDef, item), null, item, dataMembers);
    }

    @Override
    public int update(String table, String where, Object item, String... dataMembers) throws DbException {
        return update(table, where, null, item, dataMembers);
    }

    @Override
    public int update(String table, String where, String[] args, Object item, String... dataMembers) throws DbException {
        TableDef tableDef = getTableDef(table);

        // Returns the number of rows changed; which members are written is decided by
        // DataUtils.createContentValues from dataMembers.
        return _db.update(table, DataUtils.createContentValues(tableDef, item, dataMembers), where, args);
    }

    @Override
    public void merge(String table, Object item, String... dataMembers) throws DbException {
        TableDef tableDef = getTableDef(table);

        // Update comes first, matched on the primary key; only when no row matched is the whole
        // item inserted, with every member rather than just dataMembers.
        final int result = _db.update(table, DataUtils.createContentValues(tableDef, item, dataMembers), getWhereClause(tableDef, item), null);

        if (result == 0) {
            _db.insert(table, null, DataUtils.createContentValues(tableDef, item));
        }
    }

    /**
     * The key is read through getField, so it must be a public field, and its value is cast to
     * String. Example: key id holding O'Neil gives id = 'O''Neil'.
     */
    private static String getWhereClause(TableDef tableDef, Object item) throws DbException {
        ColumnDef primaryKey = tableDef.getPrimaryKey();

        if (primaryKey == null) {
            throw new DbException("Could not find primary key for table '%s'.", tableDef.getName());
        }

        Class<?> type = tableDef.getItemType();
        final String typeName = type.getName();
        final String primaryKeyName = primaryKey.getName();

        try {
            final Field field = type.getField(primaryKeyName);
            final String primaryKeyValue = (String) field.get(item);

            if (primaryKeyValue == null) {
                throw new DbException("Primary key '%s' on type '%s' is null.", primaryKeyName, typeName);
            }

            // Quotes inside the value are doubled so the literal stays intact
            return String.format("%s = '%s'", primaryKeyName, primaryKeyValue.replace("'", "''"));
        } catch (NoSuchFieldException e) {
            throw new DbException("Could not find primary key '%s' on type '%s'.", primaryKeyName, typeName);
        } catch (IllegalAccessException e) {
            throw new DbException("Could not access primary key '%s' on type '%s'.", primaryKeyName, typeName);
        }
    }

    @Override
    public int delete(String table) {
        return delete(table, null);
    }

    @Override
    public int delete(String table, String where) {
        return delete(table, where, null);
    }

    @Override
    public int delete(String table, String where, String[] args) {
        // Returns the number of rows deleted; a null where removes every row.
        return _db.delete(table, where, args);
    }
    //endregion

    //region BaseConnection overrides
    @Override
    public void dispose() {
        // The database is closed before BaseConnection does its own disposal.
        _db.close();

        super.dispose();
    }
    //endregion
}
