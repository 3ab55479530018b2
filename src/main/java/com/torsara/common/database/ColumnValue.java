package com.torsara.common.database;

/**
 * A column name with its value, for inserts and row reads.
 */
public class ColumnValue {

    private final String _name;
    private final Object _value;

    public ColumnValue(String name, Object value) {
        _name = name;
        _value = value;
    }

    public String getName() {
        return _name;
    }

    public Object getValue() {
        return _value;
    }
}
