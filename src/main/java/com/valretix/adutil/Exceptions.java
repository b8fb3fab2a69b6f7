package com.valretix.adutil;

import android.util.Log;

/** Logs an error the SDK is about to raise. */
public class Exceptions {

    private static final String TAG = "ValretixAds_Exceptions";

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
