/*
 * Holds a table's name, its ordered column list and the class whose instances form its rows;
 * lookups scan the columns in order.
 */
package com.torsara.common.database;

import java.util.List;

public class TableDef {

    //region Fields
    private final String _name;
    private final List<ColumnDef> _columns;
    private final Class _itemType;
    //endregion

    //region Constructor
    public TableDef(String name, List<ColumnDef> columns, Class itemType) {
        _name = name;
        _columns = columns;
        _itemType = itemType;
    }
    //endregion

    //region Public methods
    public String getName() {
        return _name;
    }

    public List<ColumnDef> getColumns() {
        return _columns;
    }

    public Class getItemType() {
        return _itemType;
    }

    /**
     * Returns the first column flagged as primary key, or null when none is.
     */
    public ColumnDef getPrimaryKey() {
        for (ColumnDef result : _columns) {
            if (result.isPrimaryKey()) {
                return result;
            }
        }

        return null;
    }

    /**
     * Matches names exactly and case-sensitively; returns null when no column has that name.
     */
    public ColumnDef getColumn(String name) {
        for (ColumnDef result : _columns) {
            if (result.getName().equals(name)) {
                return result;
            }
        }

        return null;
    }
    //endregion
}
