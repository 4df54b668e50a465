/*
 * Static-style access to one private preferences file for the promoter, through a lazily created
 * single instance, with int and long getters that fall back to a given default.
 */
package com.c.a.b;

import android.content.Context;
import android.content.SharedPreferences;
import com.c.a.AppPromoter;

/**
 * The promoter's values, kept in the app's shared preferences.
 * Uses the context set by init, so init must run first.
 */
public class AppPrefs {

    private AppPrefs() {
    }

    public static AppPrefs getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Fetched on each call rather than cached, so every read and write goes through the promoter's
     * current context.
     */
    private SharedPreferences prefs() {
        return AppPromoter.getInstance().getContext().getSharedPreferences("app_promoter", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later get already sees the value.
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * The holder class loads only on the first getInstance, which creates the instance lazily and
     * once.
     */
    private static class SingletonHolder {
        private static AppPrefs INSTANCE = new AppPrefs();
    }
}
