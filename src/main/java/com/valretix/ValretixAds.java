package com.valretix;

import android.content.Context;

import com.valretix.common.utils.PrefUtil;
import com.valretix.properties.ClientProperties;

/**
 * Entry point of the SDK: the game calls init before it builds any ad unit, and forwards its
 * activity lifecycle here.
 */
public class ValretixAds {

    public enum FinishState {
        COMPLETED, SKIPPED, ERROR
    }

    private static boolean sInit = false;

    /**
     * Hands the app key and the application context to ClientProperties and opens the
     * "ValretixAds" preferences, so the ad units built right after can run.
     */
    public static void init(Context appContext, String appKey) {
        Context context = appContext.getApplicationContext();
        ClientProperties.init(context, appKey);
        PrefUtil.getInstance(context, "ValretixAds");
        sInit = true;
    }

    public static boolean isInit() {
        return sInit;
    }

    public static void onStart() {
        ValretixVideoAd.onStart();
    }

    public static void onResume() {
        ValretixVideoAd.onResume();
    }

    public static void onPause() {
        ValretixVideoAd.onPause();
    }

    public static void onStop() {
        ValretixVideoAd.onStop();
    }

    public static void onDestroy() {
        ValretixVideoAd.onDestroy();
    }
}
