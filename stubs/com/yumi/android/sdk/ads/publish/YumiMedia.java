/*
 * Stand-in for the Yumi SDK (com.yumi.android.sdk.ads), not part of the product: only the video members YumiVideo calls.
 * A request prepares a video (on the main looper) with no callback: the caller polls isMediaPrepared(). Showing it
 * plays to the end, rewards, closes and prepares the next one.
 */
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

public class YumiMedia {

    private IYumiMediaListener listener;
    private boolean prepared;

    public YumiMedia(Activity activity, String slotId) {
    }

    public void setMediaEventListner(IYumiMediaListener listener) {
        this.listener = listener;
    }

    public void requestYumiMedia() {
        new Handler(Looper.getMainLooper()).post(() -> prepared = true);
    }

    public boolean isMediaPrepared() {
        return prepared;
    }

    public void showMedia() {
        prepared = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onMediaExposure();
            listener.onMediaIncentived();
            listener.onMediaClosed();
            requestYumiMedia();
        });
    }

    public void onDestory() {
    }
}
