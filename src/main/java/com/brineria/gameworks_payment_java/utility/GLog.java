/*
 * Static wrappers over android.util.Log at debug, error and warning levels for the payment code.
 * The overloads without a tag use DEFAULT_TAG, and warnings take no tag at all.
 */
package com.brineria.gameworks_payment_java.utility;

/**
 * Log output of the payment side.
 */
public class GLog {
    public static final String DEFAULT_TAG = "GameworksPayment";

    public static void Log(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void Log(String msg) {
        Log(DEFAULT_TAG, msg);
    }

    public static void LogError(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void LogError(String msg) {
        LogError(DEFAULT_TAG, msg);
    }

    public static void LogWarning(String msg) {
        android.util.Log.w(DEFAULT_TAG, msg);
    }
}
