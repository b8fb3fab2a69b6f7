/*
 * Connects the Xiaomi ad SDK to the platform's interstitial contract. preload validates its
 * arguments and then works on the UI thread: on first use it initialises the SDK and creates one
 * InterstitialAd with a shared MiAdlistener, and later it re-requests on the existing ad if that
 * ad is not ready. MiAdlistener turns SDK load, error and event callbacks into mStatusCode
 * changes, ReportHelper events and calls to the stored listener. show displays the ad only while
 * the SDK reports it ready, and getStatusCode gives that readiness priority over mStatusCode.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.adView.InterstitialAd;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

/**
 * Xiaomi interstitial platform
 *
 */
public class MiInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAds_MiInterestitial";
    public final static String CLASS_NAME = "com.xiaomi.ad.adView.InterstitialAd";
    public final static String VERSION = "20170622";
    public final static String NAME = "Xiaomi";
    private InterstitialAdEventListener mListener;
    private Context mContext;
    private InterstitialAd mInterstitialAd;
    private String mOurBlockId = "";
    /**
     * Starts at 0, is set to 1 when a request is issued, 2 on load and 3 on display; errors do not
     * change it.
     */
    private int mStatusCode;
    /**
     * Created once with the first InterstitialAd and passed again on every re-request, so all
     * callbacks go through one instance that reads the current mListener and mOurBlockId.
     */
    private MiAdlistener mMiAdlistener;
    private Activity mActivity;

    @Override
    public int getStatusCode(String ourBlockId) {
        // Returns 2 whenever the SDK holds a ready ad, even if mStatusCode still says 1 or 3, so
        // readiness comes from the SDK first.
        if (mInterstitialAd != null && mInterstitialAd.isReady()) {
            return 2;
        } else {
            return mStatusCode;
        }
    }

    @Override
    public void preload(final Activity activity, final String appId, final String blockId, String appSecret, String ourBlockId, InterstitialAdEventListener listener) {
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                LogUtil.e(TAG, "MiInterestitial is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Any missing argument ends preload without a listener call, leaving mListener and the
        // status untouched.
        if (activity == null) {
            return;
        } else if (TextUtils.isEmpty(appId)) {
            return;
        } else if (TextUtils.isEmpty(blockId)) {
            return;
        } else if (TextUtils.isEmpty(ourBlockId)) {
            return;
        }

        // Replaced on every valid preload, so callbacks from an earlier request are delivered to
        // the newest listener and block id.
        mListener = listener;
        mContext = activity.getApplicationContext();
        mActivity = activity;
        mOurBlockId = ourBlockId;

        // "03" is reported on every valid preload, including when the ad is already ready and no
        // request follows.
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03")
                .setDspId(NAME).setDspVersion(VERSION)
                .setBlockId(mOurBlockId);

        ReportHelper.getInstance().reportInterstitial(builder);

        if (mInterstitialAd == null) {
            // The first preload does SDK init, ad creation and the request together on the UI
            // thread; mInterstitialAd stays null until this runnable runs.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdSdk.initialize(mContext, appId);
                    AdSdk.setDebugOn();

                    // The ad is built with the activity from the first preload; later preloads
                    // update mActivity but keep this object.
                    mInterstitialAd = new InterstitialAd(mContext, mActivity);
                    mMiAdlistener = new MiAdlistener();
                    mInterstitialAd.requestAd(blockId, mMiAdlistener);
                    mStatusCode = 1;
                }
            });
        } else if (!mInterstitialAd.isReady()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.requestAd(blockId, mMiAdlistener);
                    mStatusCode = 1;
                }
            });
        }
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "MiInterstitial show: " + activity + " " + ourBlockId);
        // Overwritten even when null or empty, unlike in preload, so the reports that follow use
        // whatever id show received.
        mOurBlockId = ourBlockId;

        // Readiness is checked on the caller's thread; if it fails, nothing is reported and the
        // listener is not told.
        if (mInterstitialAd != null && mInterstitialAd.isReady()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);

                    ReportHelper.getInstance().reportInterstitial(builder);
                    mInterstitialAd.showAd();
                }
            });
        }
    }

    private class MiAdlistener
            implements AdListener {

        @Override
        public void onAdLoaded() {
            LogUtil.d(TAG, "onAdLoaded");
            // 2 matches what getStatusCode derives from isReady, so callers see the same value
            // either way.
            mStatusCode = 2;
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("04")
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);

            ReportHelper.getInstance().reportInterstitial(builder);

            if (mListener != null) {
                mListener.onCacheReady(mOurBlockId);
            }
        }

        @Override
        public void onAdError(AdError error) {
            // The error is passed on by name, or as an empty string if null; mStatusCode is kept,
            // so after a failed request it still reads 1 unless the SDK reports ready.
            LogUtil.d(TAG, "onAdError-->" + (error == null ? "" : error.name()));
            if (mListener != null) {
                mListener.onAdFailed(
                        mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        error == null ? "" : error.name());
            }
        }

        @Override
        public void onAdEvent(AdEvent adEvent) {
            LogUtil.d(TAG, "AdEvent-->" + adEvent.name());
            // event types: 0 show, 1 click, 2 dismiss
            switch (adEvent.mType) {
                case 0:
                    // Only the display event changes status; click and dismiss leave it at 3 until
                    // the next preload's request sets 1.
                    mStatusCode = 3;
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("05")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);

                    ReportHelper.getInstance().reportInterstitial(builder);
                    if (mListener != null) {
                        mListener.onAdShow(mOurBlockId, NAME);
                    }
                    break;
                case 1:
                    builder = new ReportHelper.Builder()
                            .setEventType("06")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);

                    ReportHelper.getInstance().reportInterstitial(builder);
                    if (mListener != null) {
                        mListener.onAdClick(mOurBlockId);
                    }
                    break;
                case 2:
                    builder = new ReportHelper.Builder()
                            .setEventType("07")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);

                    ReportHelper.getInstance().reportInterstitial(builder);
                    if (mListener != null) {
                        mListener.onAdClose(mOurBlockId);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * The created view is only logged; display goes through showAd.
         */
        @Override
        public void onViewCreated(View view) {
            LogUtil.d(TAG, "onViewCreated");
        }
    }
}
