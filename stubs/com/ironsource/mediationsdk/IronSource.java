/*
 * Stand-in for the ironSource SDK (com.ironsource.mediationsdk), not part of the product: only the rewarded-video members IronSourceVideo calls.
 * init makes a rewarded video available (on the main looper); showing it plays to the end, rewards, closes and
 * makes the next one available. There is no advertising-id service here, so the advertiser id is empty.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    private static RewardedVideoListener rewardedVideoListener;
    private static boolean rewardedVideoAvailable;

    public static String getAdvertiserId(Context context) {
        return "";
    }

    public static void setUserId(String id) {
    }

    public static void init(Activity activity, String appKey) {
        loadRewardedVideo();
    }

    private static void loadRewardedVideo() {
        new Handler(Looper.getMainLooper()).post(() -> {
            rewardedVideoAvailable = true;
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
        });
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        rewardedVideoAvailable = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            RewardedVideoListener listener = rewardedVideoListener;
            listener.onRewardedVideoAvailabilityChanged(false);
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(new Placement());
            listener.onRewardedVideoAdClosed();
            loadRewardedVideo();
        });
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
