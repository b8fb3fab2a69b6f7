/*
 * Stand-in for the Lenovo (Lestore) ad SDK (com.lestore.ad.sdk), not part of the product: only the video members LenovoAdVideo calls.
 * A load succeeds at once (on the main looper); showing the loaded video plays it to the end and dismisses it.
 */
package com.lestore.ad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lestore.ad.sdk.listener.VideoAdvertListener;

public class VideoAdvert {

    private VideoAdvertListener listener;
    private boolean loaded;

    public VideoAdvert(Activity activity, String positionId, VideoAdvertListener listener) {
        this.listener = listener;
    }

    public void loadVideoAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            listener.onVideoRequestSuccess();
        });
    }

    public void showVideoAd() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onVideoShowSuccess();
            listener.onVideoDismiss();
        });
    }

    public void destroy() {
    }
}
