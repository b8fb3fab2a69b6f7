/*
 * Stand-in for the Yumi SDK (com.yumi.android.sdk.ads), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

/** A request prepares one video (seen by polling isMediaPrepared); a show plays it and the next one loads. */
public class YumiMedia {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IYumiMediaListener mListener;
    private boolean mPrepared;

    public YumiMedia(Activity activity, String appKey) {
    }

    public void setMediaEventListner(IYumiMediaListener listener) {
        mListener = listener;
    }

    public void requestYumiMedia() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPrepared = true;
            }
        });
    }

    public boolean isMediaPrepared() {
        return mPrepared;
    }

    public void showMedia() {
        if (!mPrepared) {
            return;
        }
        mPrepared = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onMediaExposure();
                mListener.onMediaIncentived();
                mListener.onMediaClosed();
                requestYumiMedia();
            }
        });
    }

    public void onDestory() {
    }
}
