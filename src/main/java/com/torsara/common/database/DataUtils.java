/*
 * Reflection helpers that move values between model objects and database rows, with column names
 * taken from public field names. Writing goes from an object to ContentValues through
 * createContentValues and setValue, keeping only fields that match a column in the table
 * definition. Reading goes from the current cursor row into a new object through createItem and
 * setDataMembers. Fields marked with DataMember are the default set in both directions.
 */
package com.torsara.common.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.torsara.sdk.data.DataMember;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class DataUtils {

    private DataUtils() {

    }

    /**
     * With no property names, every public DataMember field is written; otherwise only the named
     * public fields are written. Fields with no matching column in tableDef are skipped without
     * error. Example: properties {"body"} on a JsonDataItem yields one entry, body.
     */
    public static ContentValues createContentValues(TableDef tableDef, Object value, String... properties) throws DbException {
        ContentValues values = new ContentValues();
        Class type = value.getClass();
        List<Field> fields;
        if (properties.length == 0) {
            fields = getDataMembers(type);
        } else {
            fields = getFields(type, properties);
        }
        for (Field field : fields) {
            String columnName = field.getName();
            ColumnDef column = tableDef.getColumn(columnName);
            if (column != null) {
                setValue(values, column, getFieldValue(value, field));
            }
        }
        return values;
    }

    public static List<Field> getFields(Class type, String... propertyNames) throws DbException {
        List<Field> fields = new ArrayList<Field>();
        for (String propertyName : propertyNames) {
            Field field = getField(type, propertyName);
            if (field != null) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Class.getField finds only public fields, inherited ones included; a missing name becomes a
     * DbException carrying the reflection message.
     */
    private static Field getField(Class type, String propertyName) throws DbException {
        try {
            return type.getField(propertyName);
        } catch (Exception e) {
            throw new DbException(e.getMessage());
        }
    }

    private static Object getFieldValue(Object obj, Field field) throws DbException {
        try {
            return field.get(obj);
        } catch (Exception e) {
            throw new DbException(e.getMessage());
        }
    }

    /**
     * A null value becomes SQL NULL whatever the column type. Otherwise the value is cast to the
     * column's class, so an INTEGER column needs an Integer and a LONG column needs a Long; any
     * other type throws ClassCastException.
     */
    public static void setValue(ContentValues row, ColumnDef column, Object value) {
        String columnName = column.getName();
        if (value == null) {
            row.putNull(columnName);
        } else {
            switch (column.getDataType()) {
                case INTEGER:
                    row.put(columnName, (Integer) value);
                    break;
                case LONG:
                    row.put(columnName, (Long) value);
                    break;
                case STRING:
                    // Enum constants are stored as their toString text, which setDataMembers later
                    // parses back with Enum.valueOf.
                    if (value.getClass().isEnum()) {
                        value = value.toString();
                    }
                    row.put(columnName, (String) value);
                    break;
            }
        }
    }

    /**
     * Scans type.getFields(), so only public fields, inherited ones included, are considered, and
     * only those carrying DataMember are kept.
     */
    public static List<Field> getDataMembers(Class type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getFields()) {
            if (field.isAnnotationPresent(DataMember.class)) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * The type needs a public no-argument constructor. Any reflection or parsing failure is
     * wrapped in a DbException built from the exception's toString.
     */
    public static <T> T createItem(Class type, Cursor cursor) throws DbException {
        try {
            Constructor<T> constructor = type.getConstructor();
            T item = constructor.newInstance();
            setDataMembers(item, getDataMembers(type), cursor);
            return item;
        } catch (Exception e) {
            throw new DbException(e.toString());
        }
    }

    /**
     * Reads from the cursor's current row. Fields whose name has no column in the cursor keep the
     * values they had before.
     */
    public static <T> void setDataMembers(T item, List<Field> dataMembers, Cursor cursor) throws IllegalAccessException {
        for (Field dataMember : dataMembers) {
            String dataMemberName = dataMember.getName();
            int columnIdx = cursor.getColumnIndex(dataMemberName);
            if (columnIdx != -1) {
                Class type = dataMember.getType();
                String name = type.getSimpleName();
                // Primitive int and long fields use the typed setters; every other field type is
                // read from the cursor as a string.
                if ("int".equals(name)) {
                    dataMember.setInt(item, cursor.getInt(columnIdx));
                    continue;
                } if ("long".equals(name)) {
                    dataMember.setLong(item, cursor.getLong(columnIdx));
                    continue;
                }
                String valueAsString = cursor.getString(columnIdx);
                Object o = valueAsString;
                // Enum fields are parsed by constant name; null or unknown text throws, and
                // createItem wraps that in a DbException.
                if (type.isEnum()) {
                    o = Enum.valueOf(type, valueAsString);
                }
                dataMember.set(item, o);
            }
        }
}

}
