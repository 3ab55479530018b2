/*
 * Implements the settings store over an Android content provider whose rows have key and value
 * columns. get() reads every row, get(name) reads one value, set updates or inserts, and delete
 * removes by key. Read failures are logged and yield an empty list or null. Write calls pass any
 * exception on to the caller.
 */
package com.torsara.common.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.torsara.common.util.settings.ISettingsProvider;
import com.torsara.common.util.settings.SettingData;
import com.torsara.sdk.interfaces.ILog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes key/value rows through the content provider at com.torsara.settings.
 */
public class SettingsProvider implements ISettingsProvider {
    /**
     * Every query, update, insert and delete uses this single URI.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://com.torsara.settings");

    private final ContentResolver _contentResolver;
    private final ILog _log;

    public SettingsProvider(final ContentResolver contentResolver, final ILog log) {
        _contentResolver = contentResolver;
        // Stores a sub-log obtained with this instance as its argument, not the log that was
        // passed in.
        _log = log.getSubLog(this);
    }

    @Override
    public List<SettingData> get() {
        final List<SettingData> settings = new ArrayList<SettingData>();
        Cursor cursor = null;
        try{
            cursor = _contentResolver.query(CONTENT_URI, null, null, null, null);
            // A null cursor or an empty result leaves the list empty; the column indices are
            // looked up once, before the row loop.
            if (cursor != null && cursor.moveToFirst()) {
                int keyIdx = cursor.getColumnIndexOrThrow("key");
                int valueIdx = cursor.getColumnIndexOrThrow("value");
                do{
                    settings.add(SettingData.create(cursor.getString(keyIdx), cursor.getString(valueIdx)));
                } while(cursor.moveToNext());
            }
        }catch (Exception e){
            // Rows read before a failure stay in the returned list.
            _log.exception(e, "get");
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return settings;
    }

    @Override
    public String get(final String name) {
        String value = null;
        Cursor cursor = null;
        try{
            // Only the first matching row is read. No match, a null cursor or an error all return
            // null.
            cursor = _contentResolver.query(CONTENT_URI, null, "key = ?", new String[]{name}, null);
            if(cursor != null && cursor.moveToFirst()){
                int valueIdx = cursor.getColumnIndexOrThrow("value");
                value = cursor.getString(valueIdx);
            }
        }catch (Exception e){
            _log.exception(e, String.format("get(%s)", name));
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return value;
    }

    @Override
    public void set(final String name, final String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        // Updates first, then inserts with the key added if no row changed, so a new name creates
        // a row and an existing name is overwritten in place. Example: set("a", "1") on an empty
        // store updates 0 rows and inserts key a; a second call updates 1 row.
        int rowsAffected = _contentResolver.update(CONTENT_URI, values, "key = ?", new String[]{name});
        if(rowsAffected == 0){
            values.put("key", name);
            _contentResolver.insert(CONTENT_URI, values);
        }
    }

    @Override
    public void delete(final String name) {
        // Removes every row whose key equals name.
        _contentResolver.delete(CONTENT_URI, "key = ?", new String[]{name});
    }
}
