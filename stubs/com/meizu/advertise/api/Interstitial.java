/*
 * Stand-in for the Meizu ad SDK's interstitial, which starts its load when it is made. Not part of
 * the product: calls back load finished after the constructor returns (posted to the main looper);
 * a show of the loaded ad calls back exposure, then closed, and uses it up. Nothing is drawn.
 */
package com.meizu.advertise.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Interstitial {

    private final ClosableAdListener listener;
    private boolean loaded;

    public Interstitial(Activity activity, String blockId, final ClosableAdListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            listener.onLoadFinished();
        });
    }

    public void show() {
        if (loaded) {
            loaded = false;
            listener.onExposure();
            listener.onClose();
        }
    }
}
