/*
 * Stand-in for ActiveAndroid's Model (see ActiveAndroid): a row of the table named by @Table, its
 * columns the fields marked @Column (String, int, long, boolean, double).
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Model {
    static final Set<Class<?>> createdTables = new HashSet<>();

    private Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        Class<?> type = getClass();
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(type)) {
                Object value = field.get(this);
                String column = field.getAnnotation(Column.class).name();
                if (value == null) values.putNull(column);
                else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
                else if (value instanceof Number) values.put(column, ((Number) value).doubleValue());
                else values.put(column, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = tableName(type);
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insert(table, null, values);
        } else {
            ActiveAndroid.getDatabase().update(table, values, "Id=?", new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    public static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        String name = table == null ? type.getSimpleName() : table.name();
        synchronized (createdTables) {
            if (createdTables.add(type)) {
                // The columns get no SQL type or constraints here, unlike ActiveAndroid, which
                // gives each column its type.
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
                        + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : columns(type)) {
                    sql.append(", ").append(field.getAnnotation(Column.class).name());
                }
                ActiveAndroid.getDatabase().execSQL(sql.append(")").toString());
            }
        }
        return name;
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    // Fills a new instance of type from the cursor's current row.
    public static <T extends Model> T load(Class<T> type, Cursor cursor) throws ReflectiveOperationException {
        T item = type.getDeclaredConstructor().newInstance();
        ((Model) item).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        for (Field field : columns(type)) {
            int i = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
            Class<?> t = field.getType();
            if (cursor.isNull(i)) continue;
            if (t == int.class || t == Integer.class) field.set(item, cursor.getInt(i));
            else if (t == long.class || t == Long.class) field.set(item, cursor.getLong(i));
            else if (t == double.class || t == Double.class) field.set(item, cursor.getDouble(i));
            else if (t == boolean.class || t == Boolean.class) field.set(item, cursor.getInt(i) != 0);
            else field.set(item, cursor.getString(i));
        }
        return item;
    }
}
