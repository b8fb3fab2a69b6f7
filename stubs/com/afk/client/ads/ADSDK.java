/*
 * Stand-in for the Yezi video SDK (com.afk.client.ads), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package com.afk.client.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** load caches one video (status 2); a show plays it through its landing page. */
public class ADSDK {

    private static final ADSDK INSTANCE = new ADSDK();
    private AdEventListener mListener;
    private boolean mCached;

    public static ADSDK getInstance() {
        return INSTANCE;
    }

    public ADSDK setDebug(boolean debug) {
        return this;
    }

    public ADSDK setLogSwitch(boolean log) {
        return this;
    }

    public void init(Activity activity, AYAdParams params) {
        mListener = params.mListener;
    }

    public int getAdStatus(Activity activity) {
        return mCached ? 2 : 0;
    }

    public void load(Activity activity) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdExist(true, 0);
                mCached = true;
                mListener.onVideoCached(true);
            }
        });
    }

    public void showAdVideo(Activity activity) {
        if (!mCached) {
            return;
        }
        mCached = false;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoStart();
                mListener.onVideoCompletion(true);
                mListener.onLandingPageClose(true);
            }
        });
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void release(Activity activity) {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
