/*
 * Stand-in for the CentrixLink SDK (com.centrixlink.SDK), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package com.centrixlink.SDK;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One video is cached after start; playAD plays it to the end and caches the next. */
public class Centrixlink {

    private static final Centrixlink INSTANCE = new Centrixlink();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<CentrixlinkVideoADListener> mListeners = new ArrayList<>();
    private boolean mStarted;
    private boolean mPlayable;

    public static Centrixlink sharedInstance() {
        return INSTANCE;
    }

    public void startWithAppID(Activity activity, String appKey, String appSecret) {
        mStarted = true;
    }

    public void setDebugCallBack(Object callBack) {
    }

    public void addEventListeners(final CentrixlinkVideoADListener listener) {
        mListeners.add(listener);
        if (mStarted) {
            mPlayable = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.centrixLinkAdPlayability(true);
                }
            });
        }
    }

    public void removeEventListeners(CentrixlinkVideoADListener listener) {
        mListeners.remove(listener);
    }

    public boolean isAdPlayable() {
        return mPlayable;
    }

    public void playAD(Activity activity) {
        if (!mPlayable) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> finished = new HashMap<>();
                finished.put("playFinished", Boolean.TRUE);
                for (CentrixlinkVideoADListener listener : new ArrayList<>(mListeners)) {
                    listener.centrixLinkVideoADWillShow(new HashMap<String, Object>());
                    listener.centrixLinkVideoADDidShow(new HashMap<String, Object>());
                    listener.centrixLinkVideoADClose(finished);
                }
            }
        });
    }
}
