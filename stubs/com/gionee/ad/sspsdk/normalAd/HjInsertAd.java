/*
 * Stand-in for the Gionee (Jinli) ad SDK's interstitial. Not part of the product: a load calls back
 * ready (posted to the main looper), or an error when the block id is empty; a show of a ready ad
 * calls back displayed, then closed, and uses the ad up. Nothing is drawn or fetched.
 */
package com.gionee.ad.sspsdk.normalAd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gionee.ad.sspsdk.listener.HjInsertAdListener;

public class HjInsertAd {

    private final String blockId;
    private HjInsertAdListener listener;
    private boolean ready;

    public HjInsertAd(Activity activity, String blockId) {
        this.blockId = blockId;
    }

    public void setHjAdListener(HjInsertAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(blockId)) {
                listener.onAdError("no block id", 1);
            } else {
                ready = true;
                listener.onAdReady();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd() {
        if (ready) {
            ready = false;
            listener.onDisplayAd();
            listener.onCloseAd(0);
        }
    }
}
