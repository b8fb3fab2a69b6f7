/*
 * Stand-in for the Vivo ad SDK's interstitial (the SDK spells it "Interstial"). Not part of the
 * product: a load calls back ready (posted to the main looper); a show of the ready ad calls back
 * shown, then closed, and uses it up; a show with none loaded calls back failed. Nothing is drawn.
 */
package com.vivo.mobilead.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;

public class VivoInterstialAd {

    private final IAdListener listener;
    private boolean ready;

    public VivoInterstialAd(Activity activity, String blockId, IAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onAdReady();
        });
    }

    public void showAd() {
        if (!ready) {
            listener.onAdFailed(new VivoAdError(1, "no ad loaded"));
            return;
        }
        ready = false;
        listener.onAdShow();
        listener.onAdClosed();
    }
}
