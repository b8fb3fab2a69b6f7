/*
 * Loads and shows AppLovin interstitials behind the common BasePlatform interface, sending a
 * ReportHelper event at each stage and relaying SDK callbacks to one InterstitialAdEventListener.
 * preload must come first: on the activity's UI thread it sets up the SDK instance and the dialog,
 * asks the ad service for the next interstitial, and keeps the received ad for show. show renders
 * that kept ad with the dialog, and does nothing if either one is still missing. The callbacks
 * move statusCode through 1 (load requested), 2 (received), 3 (displayed) and 4 (failed), and
 * getStatusCode returns it as it stands, 0 before any preload.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

public class ApplovinInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_ApplovinInterstitial";

    public static final String NAME = "Applovin";

    public static final String VERSION = "7.3.1";

    public static final String CLASS_NAME = "com.applovin.sdk.AppLovinSdk";

    /**
     * Replaced on each preload, and every callback reads this field when it fires, so events go to
     * the listener of the latest preload even on a dialog made earlier.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private Context mContext;
    // The activity the dialog was created with.
    private Activity mActivity;

    /**
     * adHidden does not change this, so it stays 3 after an ad closes until the next preload sets
     * 1.
     */
    private int statusCode = 0;

    private com.applovin.adview.AppLovinInterstitialAdDialog appLovinInterstitialAdDialog = null;
    private com.applovin.sdk.AppLovinSdk mAppLovinSdk = null;
    private com.applovin.sdk.AppLovinAd mAppLovinAd = null;

    /**
     * Changed only by a non-empty position from preload or show, so an empty position keeps the
     * previous value. Reports and listener calls read it when the callback fires, so they carry
     * whatever position the latest preload or show set.
     */
    private String mOurBlockId = "";

    @Override
    public void preload(final Activity activity, String appKey, final String thirdBlockId, String appSecret, String position, final InterstitialAdEventListener interstitialAdEventListener) {
        // 检查是否有接入三方渠道SDK,没有接入三方渠道SDK则直接返回
        Class<?> clazz = null;
        // When the AppLovin SDK class is not on the classpath, preload returns with no listener
        // callback and leaves the status as it was.
        try {
            clazz = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (clazz == null) {
            return;
        }

        LogUtil.i(TAG, "Applovin preload: " + appKey + " " + thirdBlockId + " " + appSecret + " " + position);

        if (!TextUtils.isEmpty(position)) {
            mOurBlockId = position;
        }
        // Everything below runs later on the activity's UI thread, so preload returns before the
        // listener, context and dialog fields are set.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //上报预请求创意
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("03")
                        .setDspId(NAME)
                        .setDspVersion(VERSION)
                        .setBlockId(mOurBlockId)
                        .setSdkVersion("3.7.0");
                ReportHelper.getInstance().reportInterstitial(builder);

                mInterstitialAdEventListener = interstitialAdEventListener;
                mContext = activity.getApplicationContext();
                // The SDK instance is created once and reused. The dialog is created with the
                // preload's activity, and again when a preload comes from another activity.
                if(mAppLovinSdk == null){
                    mAppLovinSdk = com.applovin.sdk.AppLovinSdk.getInstance(mContext);
                }
                if(appLovinInterstitialAdDialog == null || mActivity != activity){
                    mActivity = activity;
                    appLovinInterstitialAdDialog = com.applovin.adview.AppLovinInterstitialAd.create(mAppLovinSdk, activity);

                    // Listeners are attached only when a dialog is created. A reused dialog keeps
                    // its listeners, which still reach the newest event listener because they read
                    // the fields at call time.
                    appLovinInterstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd ad) {
                            //广告显示
                            LogUtil.d(TAG, "adDisplayed");

                            statusCode = 3;

                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("05")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId)
                                    .setSdkVersion("3.7.0");
                            ReportHelper.getInstance().reportInterstitial(builder);

                            if (null != mInterstitialAdEventListener) {
                                mInterstitialAdEventListener.onAdShow(mOurBlockId, NAME);
                            }

                        }

                        @Override
                        public void adHidden(AppLovinAd ad) {
                            //广告窗口关闭
                            LogUtil.d(TAG, "adHidden");

                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("07")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId)
                                    .setSdkVersion("3.7.0");
                            ReportHelper.getInstance().reportInterstitial(builder);

                            if (null != mInterstitialAdEventListener) {
                                mInterstitialAdEventListener.onAdClose(mOurBlockId);
                            }
                        }
                    });

                    appLovinInterstitialAdDialog.setAdClickListener(new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd ad) {
                            //广告被点击
                            LogUtil.d(TAG, "adClicked");

                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("06")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId)
                                    .setSdkVersion("3.7.0");
                            ReportHelper.getInstance().reportInterstitial(builder);

                            if (null != mInterstitialAdEventListener) {
                                mInterstitialAdEventListener.onAdClick(mOurBlockId);
                            }
                        }
                    });
                }
                // Set before the load request, so 1 means a load is pending; the load result then
                // overwrites it with 2 or 4.
                statusCode = 1;

                AppLovinSdk.getInstance(mContext).getAdService().loadNextAd(com.applovin.sdk.AppLovinAdSize.INTERSTITIAL, new com.applovin.sdk.AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd ad) {
                        //广告加载成功
                        LogUtil.d(TAG, "adReceived");

                        statusCode = 2;
                        // Kept for show. A later adReceived replaces it and nothing clears it, so
                        // calling show again passes the same ad.
                        mAppLovinAd = ad;

                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("04")
                                .setDspId(NAME)
                                .setDspVersion(VERSION)
                                .setBlockId(mOurBlockId)
                                .setSdkVersion("3.7.0");
                        ReportHelper.getInstance().reportInterstitial(builder);

                        if (null != mInterstitialAdEventListener) {
                            mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                        }
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        //广告加载失败
                        LogUtil.d(TAG, "failedToReceiveAd: " + errorCode);

                        // A failed load sends no report and leaves any earlier mAppLovinAd in
                        // place, so show can still render that older ad.
                        statusCode = 4;

                        if (null != mInterstitialAdEventListener) {
                            mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + errorCode);
                        }
                    }
                });


            }
        });



    }


    @Override
    public void show(final Activity activity, String networkBlockId, String position) {
        LogUtil.i(TAG, "Applovin show: " + activity + " " + networkBlockId + " " + position);

        if (!TextUtils.isEmpty(position)) {
            mOurBlockId = position;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Needs both the dialog from preload and an ad from adReceived. Otherwise show
                // does nothing, with no callback and no new load.
                if(appLovinInterstitialAdDialog != null && mAppLovinAd != null) {

                    // Event 14 is sent just before rendering; event 05 follows later from
                    // adDisplayed.
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("14")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId)
                            .setSdkVersion("3.7.0");
                    ReportHelper.getInstance().reportInterstitial(builder);

                    appLovinInterstitialAdDialog.showAndRender(mAppLovinAd);
                }
            }
        });
    }

    /**
     * ourBlockId is ignored. There is one status per instance.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        LogUtil.i(TAG, "Applovin getStatusCode: " + statusCode);
        return statusCode;
    }
}
