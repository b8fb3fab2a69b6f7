/*
 * Stand-in for the Domob independent video SDK (com.pad.android_independent_video_sdk), not part of the product: only what DomobVideo calls.
 * Every instance shares one SDK state. init caches a video and reports it to the listeners (on the main looper);
 * presenting plays it to the end, closes it and caches the next one. Nothing is fetched or drawn.
 */
package com.pad.android_independent_video_sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IndependentVideoManager {

    private static final List<IndependentVideoListener> listeners = new ArrayList<>();
    private static boolean cached;

    public static IndependentVideoManager newInstance() {
        return new IndependentVideoManager();
    }

    public void init(Activity activity, String publisherId) {
        cacheVideo();
    }

    private static void cacheVideo() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IndependentVideoListener listener : new ArrayList<>(listeners)) {
                listener.videoDidStartLoad();
            }
            cached = true;
            for (IndependentVideoListener listener : new ArrayList<>(listeners)) {
                listener.videoVailable(IndependentVideoAvailableState.VideoStateFinishedCache);
                listener.videoDidFinishLoad(true);
            }
        });
    }

    public void disableShowAlert(Context context, boolean disable) {
    }

    public void addIndependentVideoListener(IndependentVideoListener listener) {
        listeners.add(listener);
    }

    public void removeIndependentVideoListener(IndependentVideoListener listener) {
        listeners.remove(listener);
    }

    public void checkVideoAvailable(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IndependentVideoListener listener : new ArrayList<>(listeners)) {
                listener.videoVailable(cached ? IndependentVideoAvailableState.VideoStateFinishedCache
                        : IndependentVideoAvailableState.VideoStateNoExist);
            }
        });
    }

    public void presentIndependentVideo(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            cached = false;
            for (IndependentVideoListener listener : new ArrayList<>(listeners)) {
                listener.videoWillPresent();
                listener.videoCompletePlay();
                listener.videoDidClosed();
            }
            cacheVideo();
        });
    }
}
