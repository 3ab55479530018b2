/*
 * Adapts one table's definition to an asynchronous CWAC SQLiteCursorLoader that selects every row,
 * and exposes the loaded cursor through ISqlCursor. The calls must come in order: create builds
 * the loader, getCursorLoader hands it to the LoaderManager via SqlLoaderCallbacks, and setCursor
 * stores the result and notifies the listener. After that, the cursor methods read from that
 * cursor, while insert and delete go through the loader.
 */
package com.torsara.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.commonsware.cwac.loaderex.SQLiteCursorLoader;

public class SqlLoader implements ISqlCursor {

    //region Fields
    private final TableDef _tableDef;
    private final ISqlLoaderListener _listener;
    private final Context _context;
    private final SQLiteOpenHelper _dbHelper;
    /**
     * Null until create; insert and delete depend on it being set.
     */
    private SQLiteCursorLoader _loader;
    /**
     * Set by setCursor; getCount, moveToNext and get depend on it being set.
     */
    private Cursor _cursor;
    //endregion

    //region Constructor
    public SqlLoader(TableDef tableDef, ISqlLoaderListener listener, Context context, SQLiteOpenHelper dbHelper) {
        _tableDef = tableDef;
        _listener = listener;
        _context = context;
        _dbHelper = dbHelper;
    }
    //endregion

    //region Public methods
    public void create() throws DbException {
        // Each instance builds its loader only once.
        if (_loader != null) {
            throw new DbException("SQLite loader already created.");
        }

        // Selects every column and row with no ordering.
        String selectSql = String.format("select * from %1$s", _tableDef.getName());

        _loader = new SQLiteCursorLoader(_context, _dbHelper, selectSql, null);
    }

    public Loader<Cursor> getCursorLoader() throws DbException {
        if (_loader == null) {
            throw new DbException("SQLite loader not created.");
        }

        return _loader;
    }

    public void setCursor(Cursor cursor) {
        _cursor = cursor;

        // The listener is called right after the cursor is stored, so it can read the data
        // straight away.
        _listener.onLoaded(this);
    }
    //endregion

    //region ISqlCursor implementation
    @Override
    public int getCount() {
        return _cursor.getCount();
    }

    @Override
    public boolean moveToNext() {
        return _cursor.moveToNext();
    }

    @Override
    public <T> T get() throws DbException {
        // Builds an item from the row the cursor currently points at.
        return DataUtils.createItem(_tableDef.getItemType(), _cursor);
    }

    @Override
    public void insert(Object item) throws DbException {
        _loader.insert(_tableDef.getName(), null, DataUtils.createContentValues(_tableDef, item));
    }

    @Override
    public void insert(ColumnValue... values) throws DbException {
        final ContentValues cv = new ContentValues();

        for (ColumnValue value : values) {
            String name = value.getName();

            ColumnDef def = _tableDef.getColumn(name);

            // An unknown column throws before anything is inserted; SqlConnection.createRow skips
            // such names instead.
            if (def == null) {
                throw new DbException("Invalid column '%1$s'.", name);
            }

            // A value that does not match its column's cast throws ClassCastException; data types
            // other than these three are left out of the row.
            switch (def.getDataType()) {
                case INTEGER:
                    final Integer intValue = (Integer) value.getValue();
                    cv.put(name, intValue);
                    break;
                case LONG:
                    final Long longValue = (Long) value.getValue();
                    cv.put(name, longValue);
                    break;
                case STRING:
                    final String strValue = (String) value.getValue();
                    cv.put(name, strValue);
                    break;
            }
        }

        _loader.insert(_tableDef.getName(), null, cv);
    }

    @Override
    public void delete() {
        delete(null);
    }

    @Override
    public void delete(String where) {
        // A null where deletes every row of the table.
        _loader.delete(_tableDef.getName(), where, null);
    }
    //endregion
}
