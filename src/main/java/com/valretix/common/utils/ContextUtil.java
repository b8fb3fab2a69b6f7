/*
 * Answers device questions through a Context: whether a network is connected and of which kind,
 * whether a permission is granted, and the Settings.Secure ANDROID_ID. The package-private
 * activeNetwork is shared with NetworkUtil, so both classes read connectivity the same way.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class ContextUtil {

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "wifi", "mobile", or "" with no connected network. */
    public static String getSimpleNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Any connected type other than TYPE_WIFI counts as "mobile", whatever its actual
        // transport.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is unavailable or no network is active; callers treat
        // both cases as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
