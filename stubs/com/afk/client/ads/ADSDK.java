/*
 * Stand-in for the Yezi video SDK (com.afk.client.ads), not part of the product: only what YeziVideo calls.
 * A load finds an ad and caches it (on the main looper); showing it plays to the end and closes the landing page.
 * A full play is reported as onVideoCompletion(false), the value the adapter counts as rewarded.
 */
package com.afk.client.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ADSDK {

    private static final ADSDK INSTANCE = new ADSDK();

    private AdEventListener listener;
    private int adStatus;

    public static ADSDK getInstance() {
        return INSTANCE;
    }

    public ADSDK setDebug(boolean debug) {
        return this;
    }

    public ADSDK setLogSwitch(boolean on) {
        return this;
    }

    public void init(Activity activity, AYAdParams params) {
        listener = params.adEventListener;
    }

    /** 2 when an ad is cached. */
    public int getAdStatus(Activity activity) {
        return adStatus;
    }

    public void load(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdExist(true, 0);
            adStatus = 2;
            listener.onVideoCached(true);
        });
    }

    public void showAdVideo(Activity activity) {
        adStatus = 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onVideoStart();
            listener.onVideoCompletion(false);
            listener.onLandingPageClose(true);
        });
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void release(Activity activity) {
    }
}
