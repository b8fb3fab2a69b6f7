/*
 * Stand-in for the Domob independent video SDK (com.pad.android_independent_video_sdk), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package com.pad.android_independent_video_sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Every instance shares one SDK state: init caches a video, a present plays it to the end. */
public class IndependentVideoManager {

    private static final List<IndependentVideoListener> LISTENERS = new ArrayList<>();
    private static boolean sCached;

    public static IndependentVideoManager newInstance() {
        return new IndependentVideoManager();
    }

    public void init(Activity activity, String appKey) {
        post(new Runnable() {
            @Override
            public void run() {
                for (IndependentVideoListener listener : listeners()) {
                    listener.videoDidStartLoad();
                }
                cache();
            }
        });
    }

    public void disableShowAlert(Activity activity, boolean disable) {
    }

    public void addIndependentVideoListener(IndependentVideoListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.add(listener);
        }
    }

    public void removeIndependentVideoListener(IndependentVideoListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.remove(listener);
        }
    }

    public void checkVideoAvailable(Activity activity) {
        post(new Runnable() {
            @Override
            public void run() {
                cache();
            }
        });
    }

    public void presentIndependentVideo(Activity activity) {
        if (!sCached) {
            return;
        }
        sCached = false;
        post(new Runnable() {
            @Override
            public void run() {
                for (IndependentVideoListener listener : listeners()) {
                    listener.videoWillPresent();
                    listener.videoCompletePlay();
                    listener.videoDidClosed();
                }
            }
        });
    }

    private static void cache() {
        sCached = true;
        for (IndependentVideoListener listener : listeners()) {
            listener.videoVailable(IndependentVideoAvailableState.VideoStateFinishedCache);
            listener.videoDidFinishLoad(true);
        }
    }

    private static List<IndependentVideoListener> listeners() {
        synchronized (LISTENERS) {
            return new ArrayList<>(LISTENERS);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
