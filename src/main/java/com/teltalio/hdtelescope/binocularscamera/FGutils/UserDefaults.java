/*
 * Thin static wrappers that open the private preferences file named UserDefaults on each call,
 * then read or write one typed value under a key.
 */
package com.teltalio.hdtelescope.binocularscamera.FGutils;

import android.content.Context;
import android.content.SharedPreferences;

/** Settings kept between runs, all in one SharedPreferences file. */
public class UserDefaults {
    private static SharedPreferences prefs(Context context) {
        // Every getter and setter goes through here, so all keys share one file; a key read with a
        // type other than the one stored fails inside SharedPreferences with a ClassCastException.
        return context.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return prefs(context).getFloat(key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        // apply changes memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
