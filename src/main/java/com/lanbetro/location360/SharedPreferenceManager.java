/*
 * Wraps one private SharedPreferences file with a reader and a single editor, both created by
 * connectDB. The setters only stage changes, and closeDB commits them with apply.
 */
package com.lanbetro.location360;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. Callers open it with connectDB, read and
 * set values, and save what they set with closeDB.
 */
public class SharedPreferenceManager {

    private static final String PREFERENCES_NAME = "location360";
    private final Context context;
    /**
     * Both are null until connectDB has run, so calling any getter or setter first throws
     * NullPointerException.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public SharedPreferenceManager(Context context) {
        this.context = context;
    }

    public void connectDB() {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Each connection gets a new editor; anything staged on it is lost unless closeDB follows.
        editor = preferences.edit();
    }

    public void closeDB() {
        // apply writes to disk asynchronously but updates the in-memory values at once, so a read
        // right after sees the change.
        editor.apply();
    }

    /**
     * An empty string when the key was never set.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void setString(String key, String value) {
        editor.putString(key, value);
    }

    public boolean getBoolean(String key) {
        // false when the key was never set.
        return preferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }
}
