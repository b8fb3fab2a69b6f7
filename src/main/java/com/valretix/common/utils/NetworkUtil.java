/*
 * Exposes ContextUtil's network checks as an enum: NETWORK_NONE when no active network is
 * connected, NETWORK_WIFI for wifi, and NETWORK_MOBILE for any other connected type, matching
 * getSimpleNetwork's three cases.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public enum NetworkType {
        NETWORK_WIFI, NETWORK_MOBILE, NETWORK_NONE
    }

    public static boolean isConnected(Context context) {
        return ContextUtil.isNetworkConnected(context);
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = ContextUtil.activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.NETWORK_WIFI : NetworkType.NETWORK_MOBILE;
    }
}
