/* Stand-in for ActiveAndroid's From (see com.activeandroid.ActiveAndroid). */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    // The table's rows in insertion order; a Delete removes them all and returns none.
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String table = Model.tableName(type);
        List<T> items = new ArrayList<>();
        if (delete) {
            ActiveAndroid.getDatabase().delete(table, null, null);
            // This returns an empty list, unlike ActiveAndroid, whose execute returns null for a
            // Delete.
            return items;
        }
        try (Cursor cursor = ActiveAndroid.getDatabase().query(table, null, null, null, null, null, "Id")) {
            while (cursor.moveToNext()) items.add((T) Model.load(type, cursor));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return items;
    }
}
