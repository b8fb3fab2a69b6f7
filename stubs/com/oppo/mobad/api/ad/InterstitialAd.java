/*
 * Stand-in for the Oppo ad SDK's interstitial. Not part of the product: a load calls back ready
 * (posted to the main looper); a show of the ready ad calls back shown, then closed, and uses it
 * up. Nothing is drawn or fetched.
 */
package com.oppo.mobad.api.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.oppo.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAd {

    private IInterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Activity activity, String blockId) {
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onAdReady();
        });
    }

    public void showAd() {
        if (ready) {
            ready = false;
            listener.onAdShow();
            listener.onAdClose();
        }
    }
}
