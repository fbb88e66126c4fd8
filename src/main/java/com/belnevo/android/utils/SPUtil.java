/*
 * Wraps the default SharedPreferences of the application context in one process-wide instance with
 * typed get and put calls. init must run before getInstance, which returns null until then. Each
 * put opens and applies its own editor.
 */
package com.belnevo.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences的单例封装，由Application在onCreate中调用init后即可无参获取
 */
public class SPUtil {

    private static SPUtil instance;
    private SharedPreferences prefs;

    private SPUtil(Context context) {
        // Using the application context means the singleton never holds an activity.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized void init(Context context) {
        // Calling init again replaces the instance, but both wrap the same default preferences
        // file.
        instance = new SPUtil(context);
    }

    /**
     * 必须先调用init(Context)
     */
    public static SPUtil getInstance() {
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a get that follows
        // sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * 删除一个键
     */
    public void delData(String key) {
        prefs.edit().remove(key).apply();
    }
}
