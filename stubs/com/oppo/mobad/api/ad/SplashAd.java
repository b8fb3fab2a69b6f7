/*
 * Stand-in for the Oppo ad SDK's splash ad (com.oppo.mobad.api.ad.SplashAd): building one loads and
 * shows it. Not the real SDK: it fetches and draws nothing; it reports the ad shown, then dismissed
 * a few seconds later.
 */
package com.oppo.mobad.api.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.oppo.mobad.api.listener.ISplashAdListener;
import com.oppo.mobad.api.params.SplashAdParams;

public class SplashAd {
    private static final long SPLASH_MILLIS = 3000;

    public SplashAd(Activity activity, String posId, final ISplashAdListener listener, SplashAdParams params) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(listener::onAdShow);
        handler.postDelayed(listener::onAdDismissed, SPLASH_MILLIS);
    }
}
