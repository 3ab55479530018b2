/*
 * Stand-in for the device's version table, content://com.torsara.apps, which a companion app
 * serves on a device: the player registers its package and version code there at every start.
 * An in-memory SQLite table "apps" (columns APPLICATION, VERSION, TIME) that query, insert, update
 * and delete pass their selection to as given. The start registers it (Robolectric.setupContentProvider).
 */
package com.torsara.player.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class AppsContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.torsara.apps";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private static final String TABLE = "apps";

    private SQLiteDatabase _db;

    @Override
    public boolean onCreate() {
        _db = SQLiteDatabase.create(null);
        _db.execSQL("CREATE TABLE " + TABLE + " (APPLICATION TEXT, VERSION INTEGER, TIME TEXT)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return _db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(CONTENT_URI, String.valueOf(_db.insert(TABLE, null, values)));
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return _db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return _db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
