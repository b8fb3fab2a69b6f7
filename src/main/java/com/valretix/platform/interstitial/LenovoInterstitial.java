/*
 * Wraps the Lenovo ad SDK as an interstitial source for the platform layer. preload checks that
 * the SDK class is present, initialises the SDK once per process and marks the slot ready at once.
 * show later creates the SDK interstitial, which loads and displays in one step. A single
 * statusCode, read by getStatusCode, gates show: preload sets 2, the dismiss and request-failure
 * callbacks restore 2, and a successful display moves it to 3. Each step reports a tracking event
 * through ReportHelper and mirrors it to the stored listener.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lestore.ad.sdk.Interstitial;
import com.lestore.ad.sdk.LestoreAD;
import com.lestore.ad.sdk.listener.InterstitialListener;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * Lenovo 插屏广告
 *
 */
public class LenovoInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_LenovoInterstitial";

    public static final String CLASS_NAME = "com.lestore.ad.sdk.Interstitial";
    public static final String VERSION = "3.3";
    public static final String NAME = "LenovoAd";
    private InterstitialAdEventListener mInterstitialAdEventListener;

    /**
     * statusCode values as used here: 0 until preload runs, 4 when preload got no activity, 2
     * ready for show, 3 while an ad is on screen.
     */
    private int statusCode = 0;

    private Context mContext;

    /**
     * Static, so every instance shares one main-thread handler; show posts through it so the ad is
     * built on the main looper after the calling code returns.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void preload(final Activity activity, String appId, final String blockId, String appSecret, final String ourBlockId, InterstitialAdEventListener interstitialAdEventListener) {
        LogUtil.i(TAG, "Lenovo preload: " + ourBlockId);
        Class<?> clazz;
        try {
            clazz = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (clazz == null) {
            return;
        }

        // A null listener leaves any listener from an earlier call in place, so later callbacks
        // still reach it.
        if (interstitialAdEventListener != null) {
            this.mInterstitialAdEventListener = interstitialAdEventListener;
        }

        // Checked before the context is read; statusCode 4 then makes show do nothing until a
        // later preload supplies an activity.
        if (null == activity) {
            statusCode = 4;
            return;
        }
        mContext = activity.getApplicationContext();
        // lenovoStatus is a process-wide flag in ValretixAdsConfig, so LestoreAD.init is queued at
        // most once across instances; the flag is set before the posted init runs, so a second
        // preload cannot queue another.
        if (!ValretixAdsConfig.lenovoStatus) {
            ValretixAdsConfig.lenovoStatus = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LestoreAD.init(mContext);
                }
            });
        }
        // No ad is fetched here: the slot is reported ready at once and the real request happens
        // in show, so a load failure only surfaces later through onInterstitialRequestFailed.
        statusCode = 2;
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onCacheReady(ourBlockId);
        }
    }

    @Override
    public void show(final Activity activity, final String blockId, final String ourBlockId) {
        LogUtil.i(TAG, "Lenovo show: " + blockId + " " + ourBlockId);
        // Both ids are needed: blockId goes to the SDK and ourBlockId tags reports and listener
        // calls; the failure still passes ourBlockId, which may be empty or null here.
        if (TextUtils.isEmpty(blockId) || TextUtils.isEmpty(ourBlockId)) {
            LogUtil.e(TAG, "lenovo show blockId error!!!");
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdFailed(ourBlockId, ValretixAdsError.BLOCKID_ERROR, "blockId error");
            }
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The handler already runs on the main thread, so runOnUiThread executes this
                // inline; statusCode is read at that moment, so a show that runs while an ad is
                // displayed (3) does nothing.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCode == 2) {
                            // Event "03" is reported just before the SDK object is created, and
                            // pairs with "05" on display and "07" on dismissal.
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("03")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(ourBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);

                            // the Lenovo SDK requests and shows the ad on construction
                            new Interstitial(activity, blockId, new InterstitialListener() {
                                @Override
                                public void onInterstitialShowSuccess(String s) {
                                    LogUtil.d(TAG, "onInterstitialShowSuccess: " + s);
                                    // Setting 3 blocks further show calls until
                                    // onInterstitialDismiss or onInterstitialRequestFailed sets 2
                                    // again.
                                    statusCode = 3;

                                    ReportHelper.Builder builder = new ReportHelper.Builder()
                                            .setEventType("05")
                                            .setDspId(NAME)
                                            .setDspVersion(VERSION)
                                            .setBlockId(ourBlockId);
                                    ReportHelper.getInstance().reportInterstitial(builder);

                                    if (mInterstitialAdEventListener != null) {
                                        mInterstitialAdEventListener.onAdShow(ourBlockId, NAME);
                                    }
                                }

                                @Override
                                public void onInterstitialRequestFailed(String message) {
                                    LogUtil.d(TAG, "onInterstitialRequestFailed: " + message);
                                    // Restoring 2 keeps the slot usable, so the next show makes a
                                    // fresh attempt with the same blockId.
                                    statusCode = 2;
                                    if (mInterstitialAdEventListener != null) {
                                        mInterstitialAdEventListener.onAdFailed(ourBlockId, ValretixAdsError.INTERNAL_ERROR, message);
                                    }
                                }

                                @Override
                                public void onInterstitialDismiss() {
                                    LogUtil.d(TAG, "onInterstitialDismiss");
                                    statusCode = 2;

                                    ReportHelper.Builder builder = new ReportHelper.Builder()
                                            .setEventType("07")
                                            .setDspId(NAME)
                                            .setDspVersion(VERSION)
                                            .setBlockId(ourBlockId);
                                    ReportHelper.getInstance().reportInterstitial(builder);

                                    if (mInterstitialAdEventListener != null) {
                                        mInterstitialAdEventListener.onAdClose(ourBlockId);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * The argument is only logged; one statusCode serves every block id handled by this instance.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        LogUtil.i(TAG, "Lenovo getStatusCode: " + statusCode);
        return statusCode;
    }
}
