/*
 * Connects the HjInsertAd interstitial SDK to BasePlatform. preload checks the SDK class and the
 * activity, stores the block ids and caller listener, and reports the request. It also initialises
 * HjAdManager once per process through the static isInit flag. On the UI thread it then builds one
 * HjInsertAd with its listener on the first call, or reloads it later when no ad is ready.
 * Callbacks set statusCode, send ReportHelper events and forward to the stored caller listener.
 * show reports availability and displays the ad only when isAdReady is true. getStatusCode returns
 * statusCode.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.gionee.ad.sspsdk.HjAdManager;
import com.gionee.ad.sspsdk.listener.HjInsertAdListener;
import com.gionee.ad.sspsdk.normalAd.HjInsertAd;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * Jinli插屏广告适配类
 * 每个插屏广告平台需要用继承BasePlatform抽象类，实现preload、show、getStatusCode三个方法
 */
public class JinliInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_JinliInterstitial";
    public static final String NAME = "Jinli";
    public static final String VERSION = "1.7.6.e";
    /**
     * Looked up by reflection at the start of preload; when it is missing, preload returns before
     * anything is stored.
     */
    public static final String CLASS_NAME = "com.gionee.ad.sspsdk.normalAd.HjInsertAd";
    /**
     * Static, so HjAdManager.init runs once for all instances in the process, with the appId of
     * the first preload that passes the checks; appIds passed later are ignored.
     */
    private static boolean isInit = false;

    private Context mContext;

    /**
     * Written in preload's UI runnable and by the listener callbacks; getStatusCode returns it for
     * any blockId.
     */
    public int statusCode = 0;//0:初始化,1:加载中,2:加载成功,3:已展示,4:加载失败

    /**
     * Last non-empty blockId; it is read only when the HjInsertAd is first built, so a later value
     * does not change the existing ad object.
     */
    private String mBlockId;
    private String mOurBlockId = "";// 对内的blockId
    /**
     * Replaced by each preload that passes a non-null listener; the callbacks read this field when
     * they fire, so events go to the latest one.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener;
    /**
     * Built in the first preload's UI runnable and kept for every later preload and show.
     */
    private HjInsertAd mHjInsertAd;

    @Override
    public void preload(final Activity activity, String appId, String blockId, String appSecret, String ourBlockId, final InterstitialAdEventListener interstitialAdEventListener) {

        LogUtil.i(TAG, NAME + " preload: " + appId + " " + blockId + " " + ourBlockId);
        Class<?> clazz = null;
        try {
            clazz = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (clazz == null) {
            return;
        }

        // A null activity ends preload here, after the class check, with no field stored and no
        // report sent.
        if (activity == null) {
            return;
        }
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        if (interstitialAdEventListener != null) {
            mInterstitialAdEventListener = interstitialAdEventListener;
        }

        // Runs on the calling thread, before the request report and before the HjInsertAd is built
        // in the runnable, so the manager is initialised before the ad object exists.
        if (!isInit) {
            HjAdManager.init(activity.getApplicationContext(), appId, true);
            isInit = true;
        }

        //上报请求
        ReportHelper.Builder preloadReport = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(preloadReport);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Existing ad: load again only when it is not ready, so a ready ad keeps its
                // status (for example 2) and no new load is started.
                if (mHjInsertAd != null) {
                    if (!mHjInsertAd.isAdReady()) {
                        statusCode = 1;
                        mHjInsertAd.loadAd();
                    }
                } else {
                    // Bound to the activity of the first preload that reaches this branch, and to
                    // mBlockId as it is at that time.
                    mHjInsertAd = new HjInsertAd(activity, mBlockId);
                    mHjInsertAd.setHjAdListener(new HjInsertAdListener() {
                        @Override
                        public void onAdReady() {
                            LogUtil.d(TAG, "onAdReady");
                            statusCode = 2;

                            //上报加载成功
                            ReportHelper.Builder capabilityReport = new ReportHelper.Builder()
                                    .setEventType("04")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(capabilityReport);

                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                            }
                        }

                        @Override
                        public void onDisplayAd() {
                            LogUtil.d(TAG, "onDisplayAd");
                            // Status 3 stays through close, because onCloseAd leaves statusCode
                            // alone; only a new preload (status 1) or an error (status 4) replaces
                            // it.
                            statusCode = 3;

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
                        public void onClickAd(int type) {
                            LogUtil.d(TAG, "onAdReady: " + type);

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
                        public void onCloseAd(int type) {
                            LogUtil.d(TAG, "onCloseAd: " + type);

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

                        @Override
                        public void onAdError(String msg, int code) {
                            LogUtil.d(TAG, "onAdError: " + msg + "   " + code);
                            statusCode = 4;

                            if (mInterstitialAdEventListener != null) {
                                // Only the SDK message is forwarded; the numeric code appears only
                                // in the log line above.
                                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, msg);
                            }
                        }
                    });
                    // Set after the listener is attached and just before the first load, so
                    // getStatusCode reports 1 until onAdReady or onAdError changes it.
                    statusCode = 1;
                    mHjInsertAd.loadAd();
                }
            }
        });
    }

    /**
     * The ourBlockId argument is only logged; the reports here use the mOurBlockId stored by the
     * last preload.
     */
    @Override
    public void show(final Activity activity, String thirdBlockId, String ourBlockId) {
        LogUtil.i(TAG, "Jinli show: " + ourBlockId);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //上报广告展示时可用性
                ReportHelper.Builder aboutToShowReport = new ReportHelper.Builder()
                        .setEventType("14")
                        .setDspId(NAME)
                        .setDspVersion(VERSION)
                        .setBlockId(mOurBlockId);
                // Sent whenever show runs, including when no ad is ready and nothing is then
                // displayed.
                ReportHelper.getInstance().reportInterstitial(aboutToShowReport);

                if (mHjInsertAd != null && mHjInsertAd.isAdReady()) {
                    mHjInsertAd.showAd();
                }
            }
        });
    }

    @Override
    public int getStatusCode(String blockId) {
        // The blockId argument is not used; the one statusCode is returned for every block.
        LogUtil.i(TAG, "getStatusCode: " + statusCode);
        return statusCode;
    }
}
