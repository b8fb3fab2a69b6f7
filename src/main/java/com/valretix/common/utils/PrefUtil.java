/*
 * Funnels every static read and write through one SharedPreferences kept in a static field; if
 * nothing has opened a file yet, the first access opens "ValretixAds" from the application
 * context. Writes use apply, so they update memory at once and reach disk asynchronously.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valretix.properties.ClientProperties;

/** The SDK's preferences ("ValretixAds", opened by ValretixAds.init). A missing string reads "", a missing long 0. */
public class PrefUtil {

    private static PrefUtil sInstance;
    private static SharedPreferences sPreferences;

    public static synchronized PrefUtil getInstance(Context context, String name) {
        // Reopens on every call, so the name passed last decides which file all the static getters
        // and setters use.
        sPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (sInstance == null) {
            sInstance = new PrefUtil();
        }
        return sInstance;
    }

    private static synchronized SharedPreferences preferences() {
        if (sPreferences == null) {
            getInstance(ClientProperties.getApplicationContext(), "ValretixAds");
        }
        return sPreferences;
    }

    public static String getString(String key) {
        return preferences().getString(key, "");
    }

    public static long getLong(String key) {
        return preferences().getLong(key, 0);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }
}
