package com.brineria.gameworks_adsdk.utils;

import android.util.Log;

/** Log output of the ad template plugins. */
public class GLog {
    private static final String TAG = "GWADSDK";

    public static void Log(String msg) {
        Log.d(TAG, msg);
    }

    public static void LogWarning(String msg) {
        Log.w(TAG, msg);
    }
}
