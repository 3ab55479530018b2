/*
 * Connects the LoaderManager to SqlLoader instances. initLoader registers a SqlLoader and uses its
 * position in the list as the loader id. The manager passes that id to onCreateLoader to get the
 * cursor loader, and onLoadFinished routes the cursor back to the same SqlLoader. Errors are
 * logged, not thrown.
 */
package com.torsara.common.database;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.torsara.sdk.interfaces.ILog;

import java.util.ArrayList;
import java.util.List;

public class SqlLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    private final Context _context;
    private final SQLiteOpenHelper _dbHelper;
    private final LoaderManager _loaderManager;
    /**
     * The index is the loader id; entries are never removed, so ids stay stable.
     */
    private final List<SqlLoader> _loaders;
    private final ILog _log;

    public SqlLoaderCallbacks(Context context, SQLiteOpenHelper dbHelper, LoaderManager loaderManager, ILog log) {
        _context = context;
        _dbHelper = dbHelper;
        _loaderManager = loaderManager;
        _log = log.getSubLog(this);
        _loaders = new ArrayList<SqlLoader>();
    }

    public void initLoader(TableDef tableDef, ISqlLoaderListener listener) {
        int id = 0;
        
        synchronized (_loaders) {
            // The size before adding becomes the id, so the third registration gets id 2.
            id = _loaders.size();

            final SqlLoader loader = new SqlLoader(tableDef, listener, _context, _dbHelper);

            _loaders.add(loader);
        }

        // LoaderManager calls onCreateLoader only if no loader with this id exists yet.
        _loaderManager.initLoader(id, null, this);
    }

    //region LoaderManager.LoaderCallbacks<..> implementation
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> result = null;

        try {
            SqlLoader loader = getLoader(id);

            loader.create();

            result = loader.getCursorLoader();
        } catch (DbException e) {
            _log.exception(e, "onCreateLoader");
        }

        // Null is returned when the lookup or creation fails.
        return result;
    }

    private SqlLoader getLoader(int id) throws DbException {
        if (id >= _loaders.size()) {
            throw new DbException("Invalid loader '%1$s'.", Integer.toString(id));
        }

        SqlLoader result = _loaders.get(id);

        if (result == null) {
            throw new DbException("Invalid loader '%1$s'.", Integer.toString(id));
        }

        return result;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> tLoader, Cursor cursor) {
        try {
            SqlLoader loader = getLoader(tLoader.getId());
            loader.setCursor(cursor);
        } catch (DbException e) {
            _log.exception(e, "onLoadFinished");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> tLoader) {
        // A reset is only logged; the SqlLoader keeps its last cursor.
        _log.debug("Loader reset.");
    }
    //endregion
}
