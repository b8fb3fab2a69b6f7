/*
 * Stand-in for the Youlan SDK (com.youlan.youlansdk), not part of the product: only what YoulanVideo calls.
 * start() has an ad ready at once (on the main looper); showing it plays to the end and closes it. A destroyed
 * ad calls nothing back. The first start of a play is reported as onPlayStarted(id, false), which the adapter
 * counts as started.
 */
package com.youlan.youlansdk.views.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.youlan.youlansdk.listeners.RewardedVideoListener;

public class RewardedVideo {

    private RewardedVideoListener listener;
    private boolean hasAd;

    public RewardedVideo(Activity activity) {
    }

    public void setSize(int width, int height) {
    }

    public void setMnd(int minDuration) {
    }

    public void setMxd(int maxDuration) {
    }

    public void setAdSpaceId(String adSpaceId) {
    }

    public void setListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                hasAd = true;
                listener.onAdReady();
            }
        });
    }

    public boolean hasAd() {
        return hasAd;
    }

    public void showAdActivity() {
        hasAd = false;
        final RewardedVideoListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            l.onPlayStarted(1, false);
            l.finished();
            l.wasSuccessfulView();
            l.closed();
            l.browserClosed();
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        listener = null;
    }
}
