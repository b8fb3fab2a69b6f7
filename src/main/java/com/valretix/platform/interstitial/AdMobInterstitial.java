/*
 * Wraps one Google Mobile Ads interstitial unit behind the BasePlatform contract. preload creates
 * the InterstitialAd once on the UI thread and starts a load. show displays it only if a load has
 * finished, and getStatusCode returns the last lifecycle value. The AdListener created on the
 * first preload sets statusCode, sends one ReportHelper event per lifecycle step and forwards it
 * to the InterstitialAdEventListener. Load failures retry through loadAd, counted in mFailCounts,
 * and every report and listener call is tagged with mOurBlockId, the caller's own block id.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

import java.util.HashMap;

public class AdMobInterstitial extends BasePlatform {

    /**
     * Sent as the DSP version with every report event; it is a fixed literal, not read from the
     * SDK at run time.
     */
    public static final String VERSION = "11.0.4";
    public static final String NAME = "AdMob";
    /**
     * preload looks this name up with Class.forName, so the wrapper does nothing when the ads SDK
     * is not on the classpath.
     */
    public static final String CLASS_NAME = "com.google.android.gms.ads.InterstitialAd";
    private static final String TAG = "ValretixAds_AdMobInterstitial";
    private InterstitialAd mInterstitialAd = null;
    private Context mContext = null;
    /**
     * Value returned by getStatusCode. It is 1 before the first load, then the AdListener sets 2
     * on load, 3 on open and 4 on failure; a repeat preload does not reset it.
     */
    private int statusCode = 0;
    /**
     * Holds one counter under the key "AdMob" for consecutive load failures; it caps automatic
     * retries at three and is cleared when a load succeeds.
     */
    private HashMap<String, Integer> mFailCounts = new HashMap<>();
    /**
     * The caller's block id used in reports and listener calls; preload and show only replace it
     * with a non-empty id, so an empty argument keeps the previous one.
     */
    private String mOurBlockId = "";

    @Override
    public void preload(final Activity activity, String key, final String blockId, String appSecret, String ourBlockId, final InterstitialAdEventListener listener) {
        Class<?> classz = null;
        // Class.forName throws when the SDK class is missing, so preload returns here without
        // reporting or loading anything.
        try {
            classz = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (null == classz) {
            return;
        }
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // Once three retries have failed, no retry starts on its own; clearing the counter here
        // gives the next run of failures three retries again. Example: four failures in a row
        // leave the count at 3, and this preload resets it.
        if (mFailCounts.containsKey("AdMob") && mFailCounts.get("AdMob") == 3) {
            mFailCounts.clear();
        }

        LogUtil.i(TAG, "AdMob preload: " + activity + " " + blockId + " " + ourBlockId);
        // The request event is reported on every preload, including repeat calls that find the ad
        // already loaded and start no new request.
        ReportHelper.Builder builder = new ReportHelper.Builder().
                setEventType("03").
                setDspId(NAME).
                setDspVersion(VERSION).
                setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(builder);
        // The ad object is created, configured and loaded through the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A repeat preload reuses the existing ad and its AdListener, so the listener
                // argument of later preload calls is never used; only the one captured at creation
                // receives events.
                if (mInterstitialAd != null) {
                    LogUtil.i(TAG, "AdMob preload again： " + mInterstitialAd.isLoading() + "    " + mInterstitialAd.isLoaded()
                            + "   " + statusCode);
                    loadAd();
                } else {
                    // Built with the activity of the first preload; later preloads with other
                    // activities keep using this object.
                    mInterstitialAd = new InterstitialAd(activity);
                    mInterstitialAd.setAdUnitId(blockId);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            LogUtil.d(TAG, "onAdClosed");
                            ReportHelper.Builder builder = new ReportHelper.Builder().
                                    setEventType("07").
                                    setDspId(NAME).
                                    setDspVersion(VERSION).
                                    setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);
                            if (listener != null) {
                                listener.onAdClose(mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            LogUtil.d(TAG, "onAdFailedToLoad: " + errorCode);
                            statusCode = 4;
                            // The caller is told of every failure, including those that a retry
                            // below will follow.
                            if (listener != null) {
                                listener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + errorCode);
                            }
                            // retry loading up to three times
                            if (mFailCounts.containsKey("AdMob")) {
                                // Trace: failure 1 stores 1 and reloads, failures 2 and 3 raise
                                // the count to 2 and 3 and reload, failure 4 finds 3 and stops, so
                                // at most three retries follow the first failure.
                                if (mFailCounts.get("AdMob") < 3) {
                                    int count = mFailCounts.get("AdMob") + 1;
                                    mFailCounts.put("AdMob", count);
                                    loadAd();
                                }
                            } else {
                                mFailCounts.put("AdMob", 1);
                                loadAd();
                            }
                        }

                        // Leaving the app is reported as the click, with event 06 and onAdClick,
                        // matching how the Adview and Aliyun wrappers report clicks.
                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            LogUtil.d(TAG, "onAdLeftApplication");
                            ReportHelper.Builder builder = new ReportHelper.Builder().
                                    setEventType("06").
                                    setDspId(NAME).
                                    setDspVersion(VERSION).
                                    setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);
                            if (listener != null) {
                                listener.onAdClick(mOurBlockId);
                            }

                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            LogUtil.d(TAG, "onAdOpened");
                            statusCode = 3;
                            ReportHelper.Builder builder = new ReportHelper.Builder().
                                    setEventType("05").
                                    setDspId(NAME).
                                    setDspVersion(VERSION).
                                    setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);
                            if (listener != null) {
                                listener.onAdShow(mOurBlockId, NAME);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            LogUtil.d(TAG, "onAdLoaded");
                            statusCode = 2;
                            ReportHelper.Builder builder = new ReportHelper.Builder().
                                    setEventType("04").
                                    setDspId(NAME).
                                    setDspVersion(VERSION).
                                    setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);
                            if (listener != null) {
                                listener.onCacheReady(mOurBlockId);
                            }
                            // A success resets the failure count, so a later run of failures gets
                            // its full three retries.
                            if (mFailCounts.containsKey("AdMob")) {
                                mFailCounts.clear();
                            }
                        }
                    });

                    // Set only before the first load; later loads through loadAd leave statusCode
                    // at whatever the last callback set.
                    statusCode = 1;
                    loadAd();
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, String thirdBlockId, String ourBlockId) {
        LogUtil.i(TAG, "AdMob show: " + activity + " " + thirdBlockId + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unless a load has completed, nothing is shown, no event is reported and the
                // caller gets no callback.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    ReportHelper.Builder builder = new ReportHelper.Builder().
                            setEventType("14").
                            setDspId(NAME).
                            setDspVersion(VERSION).
                            setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder);
                    mInterstitialAd.show();
                }
            }
        });
    }

    /**
     * Returns the one status this instance holds; the ourBlockId argument only goes to the log.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        LogUtil.i(TAG, "AdMob getStatusCode: " + ourBlockId + " " + statusCode);
        return statusCode;
    }

    /**
     * Needs mInterstitialAd to exist, which holds for every caller because each runs after it is
     * created; an ad that is already loaded is not requested again.
     */
    private void loadAd() {
        if (!mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }
    }
}
