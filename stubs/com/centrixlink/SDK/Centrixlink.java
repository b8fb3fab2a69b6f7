/*
 * Stand-in for the Centrixlink SDK's entry point (com.centrixlink.SDK.Centrixlink), with only the
 * members the adapters call. Not the real SDK: it fetches and draws nothing. A splash play puts a
 * plain empty view in the container, reports it shown, then closed a few seconds later.
 */
package com.centrixlink.SDK;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class Centrixlink {
    private static final Centrixlink INSTANCE = new Centrixlink();
    private static final long SPLASH_MILLIS = 3000;

    public static Centrixlink sharedInstance() {
        return INSTANCE;
    }

    public void startWithAppID(Activity activity, String appId, String appKey) {
    }

    public void playSplashAD(Activity activity, final ViewGroup container, final SplashADEventListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        final View ad = new View(activity);
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(() -> listener.centrixlinkSplashADDidShow(new HashMap<String, Object>()));
        handler.postDelayed(() -> {
            container.removeView(ad);
            listener.centrixlinkSplashADClosed(new HashMap<String, Object>());
        }, SPLASH_MILLIS);
    }
}
