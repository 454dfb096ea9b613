// Stand-in for the ShPref library (net.alexandroid.shpref): static access to the app's default
// SharedPreferences; the real library is not served here. Written in Java on purpose: callers use
// getString(key) without a null check, which Kotlin only allows on a Java (platform) return type.
package net.alexandroid.shpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class ShPref {

    private static SharedPreferences preferences;

    private ShPref() {
    }

    /**
     * Must run before any other call (the app does it in Application.onCreate). The app passes mode
     * 0; every write goes out with apply().
     */
    public static void init(Context context, int mode) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /** Stores the value under its runtime type; a null value removes the key. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            throw new IllegalArgumentException("ShPref cannot store a " + value.getClass().getName());
        }
        editor.apply();
    }

    public static void clear() {
        preferences.edit().clear().apply();
    }
}
