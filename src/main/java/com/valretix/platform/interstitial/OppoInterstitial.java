/*
 * Loads and shows Oppo interstitial ads through the Oppo SDK, sends a ReportHelper event at each
 * stage, and tracks progress in statusCode. preload checks that the SDK class can be loaded and
 * stores the listener, context and keys. It requires both READ_PHONE_STATE and
 * WRITE_EXTERNAL_STORAGE, then on the UI thread initialises MobAdManager if
 * ValretixAdsConfig.oppoStatus is still false, and either reloads the existing ad or schedules a
 * new one. The SDK listener moves statusCode to 2, 3 or 4, and show calls showAd only at 2.
 */
package com.valretix.platform.interstitial;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.ad.InterstitialAd;
import com.oppo.mobad.api.listener.IInterstitialAdListener;

/**
 * Adapter that drives the Oppo SDK's InterstitialAd and forwards its callbacks to
 * mInterstitialAdEventListener. The ad object is created once for an activity and block id, and
 * reused for every later load with the same two.
 */
public class OppoInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_OppoInterstitial";
    /**
     * Loaded with Class.forName in preload; if the Oppo SDK class is missing, preload returns
     * before storing the listener or any other state.
     */
    public static final String CLASS_NAME = "com.oppo.mobad.api.ad.InterstitialAd";
    /**
     * NAME and VERSION go into every report as the DSP id and version, and NAME is also passed to
     * the listener's onAdShow.
     */
    public static final String NAME = "Oppo";
    public static final String VERSION = "2.4.9";
    /**
     * Created only in the delayed runnable in preload; while it is null, show does nothing.
     */
    private InterstitialAd mInterstitialAd;
    private Context mContext;
    private String mAppkey;
    /**
     * Block id handed to the listener and put in reports; preload and show replace it only with a
     * non-empty value, so it starts as an empty string.
     */
    private String mOurBlockId = "";
    // The activity and block id the ad object is made for.
    private Activity mActivity;
    private String mBlockId;

    /**
     * 0 until a preload passes the permission check, 1 once a load is requested, 2 after
     * onAdReady, 3 after onAdShow, 4 after onAdFailed.
     */
    private int statusCode = 0;
    /**
     * Replaced only by a non-null listener, so a later preload with null keeps forwarding to the
     * earlier one.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener;

    @Override
    public void preload(final Activity activity, String appKey, final String blockId, String appSecret, String ourBlockId, InterstitialAdEventListener listener) {
        LogUtil.i(TAG, "Oppo preload： " + appKey + " " + blockId + " " + ourBlockId);
        Class clazz;
        try {
            clazz = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (clazz == null) {
            return;
        }
        if (listener != null) {
            mInterstitialAdEventListener = listener;
        }
        // The listener is already stored at this point, so a call with a null activity still
        // changes where later callbacks go.
        if (activity == null) {
            return;
        }
        mContext = activity.getApplicationContext();
        // An empty block id returns after the context is set but before the app key is kept, so
        // nothing is reported and statusCode stays as it was.
        if (TextUtils.isEmpty(blockId)) {
            return;
        }
        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // Both permissions are required; if either is missing, the listener gets PERMISSION_ERROR
        // and no report or load happens.
        boolean permissionStatus = (ContextUtil.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                && ContextUtil.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        if (!permissionStatus) {
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.PERMISSION_ERROR, "permission error!");
            }
            return;
        }
        //report
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(builder);
        // Set before the UI runnable runs, so getStatusCode returns 1 at once, even while the ad
        // object is still pending creation.
        statusCode = 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The shared flag is set before init, so only the first adapter call that sees it
                // false initialises MobAdManager with its app key.
                if (!ValretixAdsConfig.oppoStatus) {
                    ValretixAdsConfig.oppoStatus = true;
                    MobAdManager.getInstance().init(mContext, mAppkey);
                }
                // Reuse needs the same activity instance (reference comparison) and an equal block
                // id; then loadAd runs again on the existing ad.
                if (mInterstitialAd != null && mActivity == activity && blockId.equals(mBlockId)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            statusCode = 1;
                            mInterstitialAd.loadAd();
                        }
                    });
                } else if (mActivity != activity || !blockId.equals(mBlockId)) {
                    // The ad is created 1000 ms later on the main looper. A preload with the same
                    // activity and block id arriving within that delay waits for it.
                    mActivity = activity;
                    // Both fields are updated at once, before the ad exists, which is what lets
                    // the first branch recognise a repeated pair later.
                    mBlockId = blockId;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the activity and block id captured by this preload call, not
                            // the fields, which a newer preload may already have changed.
                            mInterstitialAd = new InterstitialAd(activity, blockId);
                            mInterstitialAd.setAdListener(new IInterstitialAdListener() {
                                @Override
                                public void onAdShow() {
                                    LogUtil.d("IInterstitialAdListener", "onAdShow");
                                    // After a close no callback changes statusCode again, so it
                                    // stays 3 until the next load sets it back to 1.
                                    statusCode = 3;
                                    //report
                                    ReportHelper.Builder builder = new ReportHelper.Builder()
                                            .setEventType("05").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                                    ReportHelper.getInstance().reportInterstitial(builder);
                                    if (mInterstitialAdEventListener != null) {
                                        mInterstitialAdEventListener.onAdShow(mOurBlockId, NAME);
                                    }
                                }

                                @Override
                                public void onAdFailed(String msg) {
                                    LogUtil.d("IInterstitialAdListener", "onAdFailed: " + msg);
                                    // No report is sent for a failure; the SDK message is
                                    // forwarded as INTERNAL_ERROR with the current mOurBlockId.
                                    statusCode = 4;
                                    if (mInterstitialAdEventListener != null) {
                                        mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, msg);
                                    }
                                }

                                @Override
                                public void onAdReady() {
                                    LogUtil.d("IInterstitialAdListener", "onAdReady");
                                    // Value 2 is the only one that lets show call showAd.
                                    statusCode = 2;
                                    //report
                                    ReportHelper.Builder builder = new ReportHelper.Builder()
                                            .setEventType("04").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                                    ReportHelper.getInstance().reportInterstitial(builder);
                                    if (mInterstitialAdEventListener != null) {
                                        mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                                    }
                                }

                                @Override
                                public void onAdClick() {
                                    // A click reports event 06 and forwards it but leaves
                                    // statusCode unchanged.
                                    LogUtil.d("IInterstitialAdListener", "onAdClick");
                                    //report
                                    ReportHelper.Builder builder = new ReportHelper.Builder()
                                            .setEventType("06").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                                    ReportHelper.getInstance().reportInterstitial(builder);
                                    if (mInterstitialAdEventListener != null) {
                                        mInterstitialAdEventListener.onAdClick(mOurBlockId);
                                    }
                                }

                                @Override
                                public void onAdClose() {
                                    // The SDK's onAdClose is logged as onAdDismissed, reported as
                                    // event 07 and forwarded to the listener's onAdClose.
                                    LogUtil.d("IInterstitialAdListener", "onAdDismissed");
                                    //report
                                    ReportHelper.Builder builder = new ReportHelper.Builder()
                                            .setEventType("07").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                                    ReportHelper.getInstance().reportInterstitial(builder);
                                    if (mInterstitialAdEventListener != null) {
                                        mInterstitialAdEventListener.onAdClose(mOurBlockId);
                                    }
                                }
                            });
                            // The listener is attached before loadAd, so callbacks from this first
                            // load reach it.
                            statusCode = 1;
                            mInterstitialAd.loadAd();
                        }
                    }, 1000);
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String unUseBlockId, String ourBlockId) {
        LogUtil.i(TAG, "Oppo show: " + activity + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            // Updating the id here means the show, click and close callbacks that follow carry the
            // id passed to show; unUseBlockId is ignored.
            mOurBlockId = ourBlockId;
        }
        // The try only covers posting the runnable, for example a null activity; exceptions inside
        // run are not caught here.
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Requiring 2 means a second show after onAdShow (3) does nothing until
                    // another preload gets the ad ready again; event 14 is reported only when
                    // showAd is called.
                    if (mInterstitialAd != null && statusCode == 2) {
                        //report
                        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                        ReportHelper.getInstance().reportInterstitial(builder);
                        mInterstitialAd.showAd();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        LogUtil.i(TAG, "Oppo getStatusCode： " + statusCode);
        return statusCode;
    }
}
