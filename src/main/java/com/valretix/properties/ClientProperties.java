package com.valretix.properties;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Process-wide state set by ValretixAds.init, and the registered ad units. */
public class ClientProperties {

    /** The registered ad units, under "interstitial", "video" and "native". */
    public static Map<String, Object> sdkMap = new HashMap<>();

    public static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static String sAppKey;
    private static Context sApplicationContext;

    public static void init(Context applicationContext, String appKey) {
        sApplicationContext = applicationContext;
        sAppKey = appKey;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
