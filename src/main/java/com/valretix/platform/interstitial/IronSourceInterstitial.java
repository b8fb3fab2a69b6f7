/*
 * Connects the static IronSource mediation interstitial API to BasePlatform. The first preload
 * stores the activity, context, app key and caller listener, sets the advertiser id as user id,
 * calls IronSource.init, registers one IronSourceInterstitialListener and loads. A later preload
 * loads again when no interstitial is ready. If one is ready, it instead calls the listener's
 * onInterstitialAdReady itself, so the caller still receives onCacheReady. The inner listener
 * updates mStatusCode, sends ReportHelper events and forwards to whatever caller listener is
 * stored at that moment. show reports availability and calls IronSource.showInterstitial on the UI
 * thread.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * Supersonic插屏适配器
 */
public class IronSourceInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_IronSourceInterstitial";
    public static final String NAME = "Supersonic";
    public static final String VERSION = "6.7.3";
    /**
     * Checked by reflection at the start of preload; a missing class ends preload there.
     */
    public static final String CLASS_NAME = "com.ironsource.mediationsdk.IronSource";

    /**
     * Set together with mActivity, and only on the first preload, while mContext is still null.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Last non-empty appKey; IronSource.init reads it only on the first preload, so keys passed
     * later have no effect.
     */
    private String mAppkey;
    /**
     * Replaced by every preload that passes a non-null listener; the inner listener reads this
     * field when each callback fires, so events go to the latest one.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener;

    /**
     * Null until the first preload; it being non-null is what sends later preloads to the
     * reload-or-re-report branch instead of init.
     */
    private IronSourceInterstitialListener mIronSourceInterstitialListener;

    /**
     * Unlike the other adapters, 3 is set on close, not on show success.
     */
    private int mStatusCode = 0;//0:初始化,1:加载中,2:加载成功,3:已关闭,4:加载失败

    /**
     * 广告对内的blockId
     */
    private String mOurBlockId = "";

    @Override
    public void preload(final Activity activity, String appKey, String thirdBlockId, String appSecret,
                        String ourBlockId, final InterstitialAdEventListener interstitialAdEventListener) {
        try {
            // Class.forName throws when the SDK is absent, and the catch returns before any field
            // is stored or any report is sent.
            Class<?> clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                LogUtil.e(TAG, "IronSourceInterstitial is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        LogUtil.i(TAG, "IronSourceInterstitial preload: " + appKey + " " + ourBlockId);

        if (interstitialAdEventListener != null) {
            mInterstitialAdEventListener = interstitialAdEventListener;
        }

        if (mContext == null) {
            mActivity = activity;
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }
        // An empty ourBlockId keeps the id stored by an earlier call.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        //上报请求
        ReportHelper.Builder preloadReport = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        // This request report carries no block id, and neither does the load-success report in the
        // listener; the show, close and click reports do carry it.
        ReportHelper.getInstance().reportInterstitial(preloadReport);

        // Status goes to 1 on every preload; an ad that is already ready is reported ready again
        // below instead of loading.
        mStatusCode = 1;
        if (mIronSourceInterstitialListener == null) {

            mIronSourceInterstitialListener = new IronSourceInterstitialListener();

            // If reading the advertiser id throws, the trace is printed and the empty user id is
            // used.
            String userId = "";
            try {
                userId = IronSource.getAdvertiserId(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }

            IronSource.setUserId(userId);

            // 初始化
            IronSource.init(activity, mAppkey);

            // Registered after init and before the first loadInterstitial, so the result of that
            // load reaches this listener.
            IronSource.setInterstitialListener(mIronSourceInterstitialListener);

            IronSource.loadInterstitial();
        } else {

            if (!IronSource.isInterstitialReady()) {

                IronSource.loadInterstitial();
            } else {
                // Calling the callback directly sets status 2, sends the load-success report again
                // and calls onCacheReady, though no new load ran.
                mIronSourceInterstitialListener.onInterstitialAdReady();
            }

        }
    }

    /**
     * Readiness is not checked here; IronSource answers through onInterstitialAdShowSucceeded or
     * onInterstitialAdShowFailed.
     */
    @Override
    public void show(final Activity activity, String thirdBlockId, String ourBlockId) {
        LogUtil.i(TAG, "IronSourceInterstitial show: " + activity + " " + ourBlockId);

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //上报广告展示时可用性
                ReportHelper.Builder aboutToShowReport = new ReportHelper.Builder()
                        .setEventType("14")
                        .setDspId(NAME)
                        .setDspVersion(VERSION)
                        .setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportInterstitial(aboutToShowReport);

                IronSource.showInterstitial();
            }
        });
    }

    /**
     * The blockId is ignored; one status serves every block.
     */
    @Override
    public int getStatusCode(String blockId) {
        LogUtil.i(TAG, "IronSourceInterstitial getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * An inner (non-static) class, so each callback writes the outer mStatusCode and reads the
     * outer mOurBlockId and caller listener as they are at that moment.
     */
    public class IronSourceInterstitialListener implements InterstitialListener {
        /**
         * 请求结果
         */
        @Override
        public void onInterstitialAdReady() {
            LogUtil.d(TAG, "onInterstitialAdReady");
            mStatusCode = 2;

            //上报加载成功
            ReportHelper.Builder capabilityReport = new ReportHelper.Builder()
                    .setEventType("04")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportInterstitial(capabilityReport);

            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onCacheReady(mOurBlockId);
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
            LogUtil.d(TAG, "onInterstitialAdLoadFailed: " + error.getErrorCode() + " message:" + error.getErrorMessage());
            // Load failure gives status 4; the next preload sets 1 and calls loadInterstitial
            // again, since isInterstitialReady is then false.
            mStatusCode = 4;

            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + error.getErrorCode() +
                        "   message:" + error.getErrorMessage());
            }
        }

        /**
         * 关闭
         */
        @Override
        public void onInterstitialAdClosed() {
            LogUtil.d(TAG, "onInterstitialAdClosed");

            // The next preload moves the status from 3 to 1 and either loads again or re-reports
            // ready.
            mStatusCode = 3;

            //上报关闭
            ReportHelper.Builder disconnectReport = new ReportHelper.Builder()
                    .setEventType("07")
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(disconnectReport);

            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClose(mOurBlockId);
            }
        }

        /**
         * 播放相关
         */
        @Override
        public void onInterstitialAdShowSucceeded() {
            // Status is not changed here, so it stays 2 from the ready callback until close sets
            // 3.
            LogUtil.d(TAG, "onInterstitialAdShowSucceeded");

            //上报展示成功
            ReportHelper.Builder showSuccessReport = new ReportHelper.Builder()
                    .setEventType("05")
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(showSuccessReport);

            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdShow(mOurBlockId, NAME);
            }
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            LogUtil.d(TAG, "onInterstitialAdShowFailed: " + error.getErrorCode() + " message:" + error.getErrorMessage());

            // Uses the same status 4 as a load failure, so getStatusCode alone cannot tell the two
            // apart.
            mStatusCode = 4;

            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + error.getErrorCode() + " message:" + error.getErrorMessage());
            }
        }

        @Override
        public void onInterstitialAdClicked() {
            LogUtil.d(TAG, "onInterstitialAdClicked");

            //上报点击
            ReportHelper.Builder clickReport = new ReportHelper.Builder()
                    .setEventType("06")
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(clickReport);

            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClick(mOurBlockId);
            }
        }

        @Override
        public void onInterstitialAdOpened() {
            // Only logged; the show-success callback is what reports and notifies the caller.
            LogUtil.d(TAG, "onInterstitialAdOpened");
        }
    }
}
