/*
 * Wraps the com.facebook.ads InterstitialAd behind the BasePlatform preload, show and
 * getStatusCode calls. preload checks by reflection that the SDK class exists and reports the
 * request. On the UI thread it then either builds one InterstitialAd with its listener and loads
 * it (first call), or reloads the existing ad when none is loaded. The listener callbacks keep
 * statusCode in step with the ad, send one ReportHelper event each and forward to the caller's
 * listener. show reports availability and displays only a loaded ad. mOurBlockId is overwritten by
 * every non-empty ourBlockId passed to preload or show, and every later report and callback reads
 * it.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * 中插广告管理器包装脸谱插屏广告
 */
public class FacebookInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_FacebookInterstitial";

    public static final String NAME = "Facebook";
    public static final String VERSION = "4.13.2";
    /**
     * Looked up by reflection in preload, so the adapter does nothing at all when the SDK is not
     * on the classpath.
     */
    public static final String CLASS_NAME = "com.facebook.ads.InterstitialAd";

    /**
     * Application context of the first preload's activity; set only while null, so later
     * activities never replace it, and it is what the InterstitialAd is built with.
     */
    private Context mContext;
    /**
     * Written by preload's UI runnable and by the listener callbacks, and returned as is by
     * getStatusCode.
     */
    private int statusCode = 0;//0:初始化,1:加载中,2:加载成功,3:已展示,4:加载失败

    /**
     * Built once, on the first preload that gets past the class check, with that call's blockId;
     * later preloads reuse it, so a different blockId passed later has no effect.
     */
    private InterstitialAd mInterstitialAd = null;

    /**
     * 广告对内的blockId
     */
    private String mOurBlockId = "";


    /**
     * The activity must be non-null, since both its application context and its UI thread are
     * used.
     */
    @Override
    public void preload(final Activity activity, final String appKey, final String blockId,
                        String appSecret, String ourBlockId, final InterstitialAdEventListener interstitialAdEventListener) {


        Class clazz = null;
        // Class.forName throws when the class is missing, so a missing SDK ends preload before any
        // context is stored or any report is sent.
        try {
            clazz = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (clazz == null) {
            return;
        }

        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        // An empty ourBlockId keeps the id stored by an earlier preload or show.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        LogUtil.i(TAG, NAME + " preload: " + blockId + " " + ourBlockId);

        //上报请求
        ReportHelper.Builder preloadReport = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        // Sent on the calling thread, before the UI runnable below is even queued, so it always
        // precedes any load callback from this call.
        ReportHelper.getInstance().reportInterstitial(preloadReport);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // First call: build the listener, set status 1 and load. Later calls take the else
                // branch and load again only when no ad is loaded, so a loaded ad is left in
                // place.
                if (mInterstitialAd == null) {
                    mInterstitialAd = new InterstitialAd(mContext, blockId);

                    // Created only once, so it keeps the interstitialAdEventListener passed to the
                    // first preload; listeners passed to later preloads are not used by these
                    // callbacks.
                    InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            LogUtil.d(TAG, "onInterstitialDisplayed: " + ad);
                            statusCode = 3;
                            //上报展示成功
                            ReportHelper.Builder showSuccessReport = new ReportHelper.Builder()
                                    .setEventType("05")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(showSuccessReport);

                            if (interstitialAdEventListener != null) {
                                interstitialAdEventListener.onAdShow(mOurBlockId, NAME);
                            }
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            LogUtil.d(TAG, "onInterstitialDismissed: " + ad);

                            //上报关闭
                            ReportHelper.Builder disconnectReport = new ReportHelper.Builder()
                                    .setEventType("07")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(disconnectReport);

                            // After a dismiss, the status goes back to 2 if the SDK still reports
                            // a loaded ad, otherwise it stays 3, so a caller can see whether show
                            // can run again without a new preload.
                            if (mInterstitialAd.isAdLoaded()) {
                                statusCode = 2;
                            } else {
                                statusCode = 3;
                            }
                            if (interstitialAdEventListener != null) {
                                interstitialAdEventListener.onAdClose(mOurBlockId);
                            }
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            LogUtil.d(TAG, "onError: " + ad.getPlacementId() + " " + adError.getErrorMessage());
                            // The failed ad object is kept, so the next preload takes the else
                            // branch, sets status 1 and calls loadAd on it again.
                            statusCode = 4;

                            if (interstitialAdEventListener != null) {
                                interstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + adError.getErrorCode() +
                                        "   message:" + adError.getErrorMessage());
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            LogUtil.d(TAG, "onAdLoaded: " + ad);
                            statusCode = 2;

                            //上报加载成功
                            ReportHelper.Builder capabilityReport = new ReportHelper.Builder()
                                    .setEventType("04")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(capabilityReport);

                            if (interstitialAdEventListener != null) {
                                interstitialAdEventListener.onCacheReady(mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            LogUtil.d(TAG, "onAdClicked: " + ad);

                            //上报点击
                            ReportHelper.Builder clickReport = new ReportHelper.Builder()
                                    .setEventType("06")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(clickReport);

                            if (interstitialAdEventListener != null) {
                                interstitialAdEventListener.onAdClick(mOurBlockId);
                            }
                        }
                    };

                    // Set just before loading, so getStatusCode reports 1 until onAdLoaded (2) or
                    // onError (4) replaces it.
                    statusCode = 1;

                    mInterstitialAd.setAdListener(interstitialAdListener);
                    mInterstitialAd.loadAd();
                } else {
                    // A loaded ad keeps its current status (for example 2) and no new load is
                    // started.
                    if (!mInterstitialAd.isAdLoaded()) {
                        statusCode = 1;
                        mInterstitialAd.loadAd();
                    }
                }

            }
        });


    }

    @Override
    public void show(final Activity activity, String thirdBlockId, String ourBlockId) {

        LogUtil.i(TAG, "Facebook show: " + activity + " " + thirdBlockId + " " + ourBlockId);

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // With no ad object or no loaded ad, nothing is reported and nothing is shown.
                    if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {

                        //上报广告展示时可用性
                        ReportHelper.Builder aboutToShowReport = new ReportHelper.Builder()
                                .setEventType("14")
                                .setDspId(NAME)
                                .setDspVersion(VERSION)
                                .setBlockId(mOurBlockId);
                        ReportHelper.getInstance().reportInterstitial(aboutToShowReport);

                        mInterstitialAd.show();

                    }

                } catch (Exception e) {
                    // Exceptions from reporting or show are printed and not rethrown, so they stay
                    // inside this runnable.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The blockId is only logged; every id gets the same single statusCode.
     */
    @Override
    public int getStatusCode(String blockId) {
        if (blockId != null) {
            LogUtil.i(TAG, "Facebook getStatusCode: " + blockId + " " + statusCode);
        }
        return statusCode;
    }
}
