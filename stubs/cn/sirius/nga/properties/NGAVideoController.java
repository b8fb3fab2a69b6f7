/*
 * Stand-in for the Aliyun NGA SDK (cn.sirius.nga), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package cn.sirius.nga.properties;

import android.os.Handler;
import android.os.Looper;

/** One loaded video; showAd plays it once. */
public class NGAVideoController extends NGAdController {

    private final NGAVideoListener mListener;
    private boolean mCached = true;

    public NGAVideoController(NGAVideoListener listener) {
        mListener = listener;
    }

    public boolean hasCacheAd() {
        return mCached;
    }

    public void showAd() {
        if (!mCached) {
            return;
        }
        mCached = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onShowAd();
                mListener.onCompletedAd();
                mListener.onCloseAd();
            }
        });
    }
}
