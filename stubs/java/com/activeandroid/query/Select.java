/* Stand-in for ActiveAndroid's Select (see com.activeandroid.ActiveAndroid): every row of a table. */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
