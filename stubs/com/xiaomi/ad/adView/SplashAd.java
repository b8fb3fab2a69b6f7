/*
 * Stand-in for the Xiaomi ad SDK's splash ad (com.xiaomi.ad.adView.SplashAd), with only the members
 * the adapters call. Not the real SDK: it fetches and draws nothing. A request shows the app's
 * default splash image in the container, reports it shown, then dismissed a few seconds later.
 */
package com.xiaomi.ad.adView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.ad.SplashAdListener;

public class SplashAd {
    private static final long SPLASH_MILLIS = 3000;
    private final Context context;
    private final ViewGroup container;
    private final int defaultImageId;
    private final SplashAdListener listener;

    public SplashAd(Context context, ViewGroup container, int defaultImageId, SplashAdListener listener) {
        this.context = context;
        this.container = container;
        this.defaultImageId = defaultImageId;
        this.listener = listener;
    }

    public void requestAd(String positionId) {
        Handler handler = new Handler(Looper.getMainLooper());
        final ImageView ad = new ImageView(context);
        ad.setImageResource(defaultImageId);
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(listener::onAdPresent);
        handler.postDelayed(() -> {
            container.removeView(ad);
            listener.onAdDismissed();
        }, SPLASH_MILLIS);
    }
}
