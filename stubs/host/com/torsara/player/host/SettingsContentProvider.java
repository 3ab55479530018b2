/*
 * Stand-in for the device's settings store, content://com.torsara.settings, which a companion app
 * serves on a device: an in-memory ContentProvider of key/value rows (columns "key" and "value").
 * The start registers it (Robolectric.setupContentProvider) and seeds it; a selection such as
 * "key = ?" picks the row named by the first selection argument, no selection means every row.
 */
package com.torsara.player.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.torsara.settings";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private static final String KEY = "key";
    private static final String VALUE = "value";

    private final Map<String, String> _rows = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The stored value of a key, or null. */
    public synchronized String getValue(String key) {
        return _rows.get(key);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] { KEY, VALUE };
        MatrixCursor cursor = new MatrixCursor(columns);
        String key = selectedKey(selection, selectionArgs);
        for (Map.Entry<String, String> row : _rows.entrySet()) {
            if (key == null || key.equals(row.getKey())) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = KEY.equals(columns[i]) ? row.getKey() : VALUE.equals(columns[i]) ? row.getValue() : null;
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String key = values.getAsString(KEY);
        _rows.put(key, values.getAsString(VALUE));
        return Uri.withAppendedPath(CONTENT_URI, key);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String key = selectedKey(selection, selectionArgs);
        if (key == null) {
            for (Map.Entry<String, String> row : _rows.entrySet()) {
                row.setValue(values.getAsString(VALUE));
            }
            return _rows.size();
        }
        if (!_rows.containsKey(key)) {
            return 0;
        }
        _rows.put(key, values.getAsString(VALUE));
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String key = selectedKey(selection, selectionArgs);
        if (key == null) {
            int count = _rows.size();
            _rows.clear();
            return count;
        }
        return _rows.remove(key) != null ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String selectedKey(String selection, String[] selectionArgs) {
        if (selection == null || selectionArgs == null || selectionArgs.length == 0) {
            return null;
        }
        return selectionArgs[0];
    }
}
