/*
 * Stand-in for the Lenovo ad SDK's interstitial, which requests and shows its ad when it is made.
 * Not part of the product: calls back shown, then dismissed (posted to the main looper).
 * Nothing is drawn or fetched.
 */
package com.lestore.ad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lestore.ad.sdk.listener.InterstitialListener;

public class Interstitial {

    public Interstitial(Activity activity, final String blockId, final InterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onInterstitialShowSuccess(blockId);
            listener.onInterstitialDismiss();
        });
    }
}
