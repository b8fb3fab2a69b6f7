/*
 * Stand-in for the Xiaomi ad SDK's interstitial. Not part of the product: a request calls back
 * loaded after it returns (posted to the main looper); showing the ready ad sends the show event,
 * then the dismiss event, and uses the ad up. Nothing is drawn or fetched.
 */
package com.xiaomi.ad.adView;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.common.pojo.AdEvent;

public class InterstitialAd {

    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Context context, Activity activity) {
    }

    public void requestAd(String blockId, final AdListener adListener) {
        listener = adListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            adListener.onAdLoaded();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (ready) {
            ready = false;
            listener.onAdEvent(new AdEvent(0));
            listener.onAdEvent(new AdEvent(2));
        }
    }
}
