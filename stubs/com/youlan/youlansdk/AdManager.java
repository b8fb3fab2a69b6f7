/*
 * Stand-in for the Youlan SDK (com.youlan.youlansdk), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package com.youlan.youlansdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.youlan.youlansdk.listeners.AdManagerListener;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();
    private static AdManagerListener sListener;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public static void setClientId(String clientId) {
    }

    public static void setManagerListener(AdManagerListener listener) {
        sListener = listener;
    }

    public void init(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sListener != null) {
                    sListener.initSuccess();
                }
            }
        });
    }
}
