/*
 * Reads and writes strings in the app's default shared preferences for a given context; a missing
 * key reads as "".
 */
package com.selveno.call_a_com.Utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Context-based access to the app's default preferences.
 */
public class PrefUtilities {

    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        // apply changes the in-memory values at once and writes them to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
