/*
 * Takes an eager snapshot of one cursor row when constructed. For each column in the table
 * definition, it finds the cursor column, reads the value by the declared data type, converts it
 * to that type's Java class and stores it as a ColumnValue. getValue then returns values by column
 * name from this list, so the cursor can move on or close afterwards. A column missing from the
 * cursor, or a value that cannot be converted, makes construction fail.
 */
package com.torsara.common.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Row implements IRow {

    private final TableDef _tableDef;
    private List<ColumnValue> _values;

    public Row(TableDef tableDef, Cursor cursor) throws DbException {
        _tableDef = tableDef;
        _values = new ArrayList<ColumnValue>();
        initialize(cursor);
    }

    /**
     * getColumnIndexOrThrow makes every defined column required in the cursor; a missing one
     * throws IllegalArgumentException.
     */
    private void initialize(Cursor cursor) throws DbException {
        for (ColumnDef columnDef : _tableDef.getColumns()) {
            String columnName = columnDef.getName();
            int columnIdx = cursor.getColumnIndexOrThrow(columnName);
            addValue(columnName, getValue(cursor, columnIdx, columnDef.getDataType()));

        }
    }

    /**
     * Assigning the result of getInt, getLong or getString to Object boxes it as an Integer, a
     * Long or a String.
     */
    private Object getValue(Cursor cursor, int columnIdx, DataType dataType) {
        Object value = null;
        switch (dataType) {
            case INTEGER:
                value = cursor.getInt(columnIdx);
                break;
            case LONG:
                value = cursor.getLong(columnIdx);
                break;
            case STRING:
                value = cursor.getString(columnIdx);
                break;
        }
        return value;
    }

    /**
     * Values are appended in table-definition order, so a lookup by name returns the first
     * matching entry.
     */
    private void addValue(String columnName, Object value) throws DbException {
        ColumnDef columnDef = _tableDef.getColumn(columnName);
        if (columnDef == null) {
            throw new DbException("Invalid column '%1$s'.", columnName);
        }
        ColumnValue columnValue = new ColumnValue(columnName, convert(value, columnDef));
        _values.add(columnValue);
    }

    /**
     * Coerces a value to its column's Java class. For INTEGER and LONG, strings are parsed (for
     * example "42" becomes Integer 42) and any other type that does not match throws DbException.
     * For STRING, any other type becomes its toString text. Null passes through unchanged, and a
     * non-numeric string throws NumberFormatException rather than DbException.
     */
    private Object convert(Object value, ColumnDef columnDef) throws DbException {
        if (value != null) {
            Class realType = value.getClass();
            switch (columnDef.getDataType()) {
                case INTEGER:
                    if (!Integer.class.isAssignableFrom(realType)) {
                        if (String.class.isAssignableFrom(realType)) {
                            value = Integer.valueOf(value.toString());
                        } else {
                            throw new DbException("Invalid value type '%1$s'.", realType.getName());
                        }
                    }
                    break;
                case LONG:
                    if (!Long.class.isAssignableFrom(realType)) {
                        if (String.class.isAssignableFrom(realType)) {
                            value = Long.valueOf(value.toString());
                        } else {
                            throw new DbException("Invalid value type '%1$s'.", realType.getName());
                        }
                    }
                    break;
                case STRING:
                    if (!String.class.isAssignableFrom(realType)) {
                        value = value.toString();
                    }
                    break;
            }
        }
        return value;
    }

    @Override
    public <T> T getValue(String columnName) throws DbException {
        ColumnValue columnValue = getColumnValue(columnName);
        return (T) columnValue.getValue();
    }

    /**
     * Linear search by name. The reference check matches a null name against a null column name,
     * and equals matches equal strings that are different objects. No match raises a DbException
     * naming the column.
     */
    private ColumnValue getColumnValue(String columnName) throws DbException {
        for (ColumnValue columnValue : _values) {
            if (columnValue.getName() == columnName || (columnName != null && columnName.equals(columnValue.getName()))) {
                return columnValue;
            }
        }
        throw new DbException("Invalid column '%1$s'.", columnName);
    }
}
