/*
 * Column storage types, each paired with its SQL type name; LONG shares the name "integer" with
 * INTEGER.
 */
package com.torsara.common.database;

public enum DataType {
    INTEGER("integer"),
    LONG("integer"),
    STRING("text");

    private final String _name;

    DataType(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /**
     * Maps primitive int and long to INTEGER and every other class, boxed Integer and Long
     * included, to STRING; LONG is never returned.
     */
    public static DataType fromType(Class type) {
        String typeName = type.getSimpleName();
        if (typeName.equals("int") || typeName.equals("long")) {
            return INTEGER;
        }
        return STRING;
    }
}
