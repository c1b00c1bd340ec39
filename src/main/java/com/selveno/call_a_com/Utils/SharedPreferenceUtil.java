/*
 * Exposes the default shared preferences through static methods backed by one preferences object
 * and one editor, both set by init. init must run first, because otherwise these fields are null
 * and every method throws NullPointerException. Later init calls keep the first instance and
 * ignore their Context.
 */
package com.selveno.call_a_com.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class SharedPreferenceUtil {

    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    public static void init(Context c){
        if(sharedPreferences == null){
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
            editor = sharedPreferences.edit();
        }
    }

    /**
     * Each putValue commits at once through the shared editor, blocking the caller until the write
     * finishes; the boolean result of commit is discarded.
     */
    public static void putValue(String key, String val){
        editor.putString(key, val);
        save();
    }

    public static void putValue(String key, int val){
        editor.putInt(key, val);
        save();
    }

    /**
     * The Long is unboxed for putLong, so passing null throws NullPointerException.
     */
    public static void putValue(String key, Long val){
        editor.putLong(key, val);
        save();
    }

    public static void putValue(String key, boolean val){
        editor.putBoolean(key, val);
        save();
    }

    public static void save(){
        editor.commit();
    }

    public static String getString(String key, String value) {
        return sharedPreferences.getString(key,value);
    }

    public static int getInt(String key, int value) {
        return sharedPreferences.getInt(key,value);
    }

    public static long getLong(String key, long value) {
        return sharedPreferences.getLong(key,value);
    }

    public static boolean getBoolean(String key, boolean value) {
        return sharedPreferences.getBoolean(key,value);
    }

    public static boolean contains(String key){
        return sharedPreferences.contains(key);
    }

    public static Map<String, ?> getAll(){
        return sharedPreferences.getAll();
    }

    /**
     * Removes every key in the default preferences, including keys written without this class.
     */
    public static void clear(){
        editor.clear();
        editor.commit();
    }
}
