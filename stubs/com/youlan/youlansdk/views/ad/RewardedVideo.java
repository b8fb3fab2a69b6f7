/*
 * Stand-in for the Youlan SDK (com.youlan.youlansdk), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package com.youlan.youlansdk.views.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.youlan.youlansdk.listeners.RewardedVideoListener;

/** start loads one video; showAdActivity plays it to the end and closes its page. */
public class RewardedVideo {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoListener mListener;
    private boolean mHasAd;

    public RewardedVideo(Activity activity) {
    }

    public void setSize(int width, int height) {
    }

    public void setMnd(int mnd) {
    }

    public void setMxd(int mxd) {
    }

    public void setAdSpaceId(String adSpaceId) {
    }

    public void setListener(RewardedVideoListener listener) {
        mListener = listener;
    }

    public void start() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHasAd = true;
                mListener.onAdReady();
            }
        });
    }

    public boolean hasAd() {
        return mHasAd;
    }

    public void showAdActivity() {
        if (!mHasAd) {
            return;
        }
        mHasAd = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPlayStarted(0, false);
                mListener.finished();
                mListener.wasSuccessfulView();
                mListener.closed();
                mListener.browserClosed();
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
