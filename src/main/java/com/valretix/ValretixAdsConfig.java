package com.valretix;

import android.os.Environment;

/**
 * Settings of the SDK. The game sets SERVER_URL (the base address of the ad server, e.g.
 * "http://127.0.0.1:8080") and DEV_MODE before it calls ValretixAds.init.
 */
public class ValretixAdsConfig {

    /** Base address of the config and report server; nothing is requested while it is empty. */
    public static String SERVER_URL = "";

    /** Opens the AcceptanceTools overlay after each config sync and records the calls. */
    public static boolean DEV_MODE = false;

    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/valretix/";
    public static String AD_SPLASH_ROOT_PATH = ROOT_PATH + "splash/";
    public static String AD_NATIVE_PLATFORM_PATH = ROOT_PATH + "native/";
    public static String AD_HTML_ROOT_PATH = ROOT_PATH + "html/";

    /** Process-wide flags: set once a network SDK has been initialised or an interstitial closed. */
    public static boolean adviewStatus = false;
    public static boolean oppoStatus = false;
    public static boolean vivoStatus = false;
    public static boolean lenovoStatus = false;
}
