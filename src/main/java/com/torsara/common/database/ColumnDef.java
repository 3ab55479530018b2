/*
 * Describes one table column by its name, storage type and flag set; primary-key and
 * auto-increment status are read from the flags.
 */
package com.torsara.common.database;

import java.util.EnumSet;

public class ColumnDef {
    private final String _name;
    private final DataType _dataType;
    private final EnumSet<ColumnDefFlags> _flags;

    /**
     * Defaults to a STRING column.
     */
    public ColumnDef(String name) {
        this(name, DataType.STRING);
    }

    public ColumnDef(String name, DataType dataType) {
        // The NONE flag alone makes both isPrimaryKey and isAutoIncrement return false.
        this(name, dataType, EnumSet.of(ColumnDefFlags.NONE));
    }

    /**
     * Keeps the given set itself rather than a copy, so later changes to that set show through the
     * flag queries.
     */
    public ColumnDef(String name, DataType dataType, EnumSet<ColumnDefFlags> flags) {
        _name = name;
        _dataType = dataType;
        _flags = flags;
    }

    public String getName() {
        return _name;
    }

    public DataType getDataType() {
        return _dataType;
    }

    public boolean isPrimaryKey() {
        return _flags.contains(ColumnDefFlags.PRIMARY_KEY);
    }

    public boolean isAutoIncrement() {
        return _flags.contains(ColumnDefFlags.AUTO_INCREMENT);
    }
}
