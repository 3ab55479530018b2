/*
 * Small working replacement for cwac-loaderex's SQLiteCursorLoader, which no registry serves:
 * a Loader that runs its query on the helper's database; insert and delete write, then reload.
 */
package com.commonsware.cwac.loaderex;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {

    private final SQLiteOpenHelper _dbHelper;
    private final String _rawQuery;
    private final String[] _args;
    private Cursor _cursor;

    public SQLiteCursorLoader(Context context, SQLiteOpenHelper dbHelper, String rawQuery, String[] args) {
        super(context);
        _dbHelper = dbHelper;
        _rawQuery = rawQuery;
        _args = args;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = _dbHelper.getReadableDatabase().rawQuery(_rawQuery, _args);
        // Fills the window now, on the background thread
        cursor.getCount();
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        Cursor old = _cursor;
        _cursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        if (old != null && old != cursor && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (_cursor != null) {
            deliverResult(_cursor);
        }
        if (takeContentChanged() || _cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (_cursor != null && !_cursor.isClosed()) {
            _cursor.close();
        }
        _cursor = null;
    }

    public void insert(final String table, final String nullColumnHack, final ContentValues values) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The write runs on a new plain thread, and onContentChanged is called from that
                // thread. The library instead runs writes as an AsyncTask and reports the change
                // from its completion on the main thread.
                _dbHelper.getWritableDatabase().insert(table, nullColumnHack, values);
                onContentChanged();
            }
        }).start();
    }

    public void delete(final String table, final String whereClause, final String[] whereArgs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                _dbHelper.getWritableDatabase().delete(table, whereClause, whereArgs);
                onContentChanged();
            }
        }).start();
    }
}
