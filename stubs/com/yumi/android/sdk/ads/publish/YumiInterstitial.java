/*
 * Stand-in for the Yumi ad SDK's interstitial, which the adapter reaches only by reflection (its
 * methods are declared here and public). Not part of the product: a request calls back prepared
 * (posted to the main looper), or failed for an empty app key; a show of the prepared ad calls back
 * exposure, then closed, and in auto mode requests the next one. Nothing is drawn or fetched.
 */
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

public class YumiInterstitial {

    private final String appKey;
    private final boolean autoMode;
    private IYumiInterstititalListener listener;
    private boolean prepared;

    public YumiInterstitial(Activity activity, String appKey, boolean autoMode) {
        this.appKey = appKey;
        this.autoMode = autoMode;
    }

    public void setInterstitialEventListener(IYumiInterstititalListener listener) {
        this.listener = listener;
    }

    public void requestYumiInterstitial() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appKey)) {
                listener.onInterstitialPreparedFailed(LayerErrorCode.ERROR_INVALID);
            } else {
                prepared = true;
                listener.onInterstitialPrepared();
            }
        });
    }

    public void showInterstitial(boolean delayed) {
        if (!prepared) {
            return;
        }
        prepared = false;
        listener.onInterstitialExposure();
        listener.onInterstitialClosed();
        if (autoMode) {
            requestYumiInterstitial();
        }
    }

    public void onDestory() {
        prepared = false;
    }
}
