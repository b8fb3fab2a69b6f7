/*
 * Stand-in for the ironSource SDK (com.ironsource.mediationsdk), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/** After init a rewarded video is available; a show plays it to the end and the next one loads. */
public class IronSource {

    private static RewardedVideoListener sRewardedVideoListener;
    private static boolean sRewardedVideoAvailable;
    private static InterstitialListener sInterstitialListener;
    private static boolean sInterstitialReady;

    public static String getAdvertiserId(Context context) {
        return "";
    }

    public static void setUserId(String userId) {
    }

    public static void init(Activity activity, String appKey) {
        loadRewardedVideo();
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return sRewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        if (!sRewardedVideoAvailable || sRewardedVideoListener == null) {
            return;
        }
        sRewardedVideoAvailable = false;
        post(new Runnable() {
            @Override
            public void run() {
                sRewardedVideoListener.onRewardedVideoAdOpened();
                sRewardedVideoListener.onRewardedVideoAdStarted();
                sRewardedVideoListener.onRewardedVideoAdEnded();
                sRewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
                sRewardedVideoListener.onRewardedVideoAdClosed();
                sRewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
                loadRewardedVideo();
            }
        });
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void loadInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                sInterstitialReady = true;
                sInterstitialListener.onInterstitialAdReady();
            }
        });
    }

    public static boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    /** Shows the loaded interstitial (opened, shown, closed) and uses it up; with none loaded the show fails. */
    public static void showInterstitial() {
        if (!sInterstitialReady) {
            sInterstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
            return;
        }
        sInterstitialReady = false;
        sInterstitialListener.onInterstitialAdOpened();
        sInterstitialListener.onInterstitialAdShowSucceeded();
        sInterstitialListener.onInterstitialAdClosed();
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    private static void loadRewardedVideo() {
        post(new Runnable() {
            @Override
            public void run() {
                sRewardedVideoAvailable = true;
                if (sRewardedVideoListener != null) {
                    sRewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
