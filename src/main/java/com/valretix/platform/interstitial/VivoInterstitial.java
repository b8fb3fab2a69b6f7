/*
 * Loads and shows Vivo interstitial ads through the Vivo SDK, sends ReportHelper events and tracks
 * progress in mStatusCode. preload checks that the SDK manager class can be loaded, keeps the
 * first activity and its application context, and requires a non-empty app key and block id. Then,
 * on that activity's UI thread, it initialises VivoAdManager when ValretixAdsConfig.vivoStatus is
 * false and loads the ad, creating it with a VivoListener on the first load. VivoListener updates
 * mStatusCode and forwards events to the listener. show calls showAd whenever an ad object exists.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.vivo.mobilead.interstitial.VivoInterstialAd;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VivoAdError;

public class VivoInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAds_VivoInterstitial";
    /**
     * Loaded with Class.forName at the start of preload; a missing class ends the call before any
     * state is stored.
     */
    public static final String CLASS_NAME = "com.vivo.mobilead.manager.VivoAdManager";
    public static final String NAME = "Vivo";
    public static final String VERSION = "1.0.1";
    private VivoInterstialAd mVivoInterstialAd;
    private Context mContext;
    /**
     * Set only on the first preload, while mContext is null; every later load runs on this
     * activity's UI thread and the ad is built with it, not with the activity passed in.
     */
    private Activity mActivity;
    private String mAppkey;
    private String mOurBlockId = "";
    /**
     * Used only when the ad is first created; a later preload with another block id updates this
     * field but reloads the ad made for the first one.
     */
    private String mBlockId = "";
    /**
     * 1 when the UI runnable requests a load, 2 after onAdReady, 3 after onAdShow, 4 after
     * onAdFailed.
     */
    private int mStatusCode = 0;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private VivoListener mVivoListener;

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId, InterstitialAdEventListener listener) {
        try {
            Class clazz =  Class.forName(CLASS_NAME);
            if (clazz == null) {
                LogUtil.e(TAG,"VivoInterstitial is not exist!");
            }
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        LogUtil.i(TAG, "VivoInterstitial preload: " + appKey + " " + blockId + "  " + ourBlockId);
        if(listener != null){
            mInterstitialAdEventListener = listener;
        }
        // This runs before the app key and block id checks, so a first call that returns early for
        // an empty key still fixes the activity used by all later loads.
        if (mContext == null) {
            mActivity = activity;
            mContext = activity.getApplicationContext();
        }
        // An empty app key ends the call with no report and no status change; the block id is
        // checked only after mOurBlockId has been updated.
        if (TextUtils.isEmpty(appKey)) {
            return;
        } else {
            mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        if (TextUtils.isEmpty(blockId)) {
            return;
        } else {
            mBlockId = blockId;
        }
        //report
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportInterstitial(builder);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The shared flag is set before init, so VivoAdManager is initialised only by the
                // first call that finds it false, with that call's app key.
                if (!ValretixAdsConfig.vivoStatus) {
                    ValretixAdsConfig.vivoStatus = true;
                    VivoAdManager.getInstance().init(mContext, mAppkey);
                }
                if(ValretixAdsConfig.vivoStatus){
                    // Until this runnable runs, getStatusCode still returns whatever the previous
                    // load left.
                    mStatusCode = 1;
                    if(mVivoInterstialAd !=null){
                        // The existing ad is reloaded and keeps the listener and block id it was
                        // built with.
                        mVivoInterstialAd.load();
                    }else{
                        mVivoListener = new VivoListener();
                        mVivoInterstialAd = new VivoInterstialAd(mActivity, mBlockId, mVivoListener);
                        mVivoInterstialAd.load();
                    }
                }else{
                    mStatusCode = 4;
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String unUseBlockId, String ourBlockId) {
        LogUtil.i(TAG, "VivoInterstitial show: " + activity + " " + ourBlockId);
        // Updating the id here makes the show, click and close callbacks carry the id passed to
        // show; unUseBlockId is ignored.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // nothing to show if preload never created the ad
                if (mVivoInterstialAd == null) {
                    return;
                }
                //report
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                // The report and showAd run whatever mStatusCode holds, so readiness is only
                // visible through getStatusCode.
                ReportHelper.getInstance().reportInterstitial(builder);
                mVivoInterstialAd.showAd();
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        LogUtil.i(TAG, "VivoInterstitial getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * One instance is created with the ad and passed to its constructor; it reads the adapter's
     * fields when each callback fires.
     */
    private class VivoListener implements IAdListener {
        @Override
        public void onAdShow() {
            LogUtil.d(TAG, "onAdShow");
            mStatusCode = 3;
            //report
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05")
                    .setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdShow(mOurBlockId, NAME);
            }
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            LogUtil.d(TAG, "onAdFailed: " + vivoAdError.getErrorCode() + "   " + vivoAdError.getErrorMsg());
            // A failure only sets status 4; the listener is not called and nothing is reported.
            mStatusCode = 4;
        }

        @Override
        public void onAdReady() {
            LogUtil.d(TAG, "onAdReady");
            // Value 2 is what a caller of getStatusCode sees once the ad can be shown.
            mStatusCode = 2;
            //report
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04").setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onCacheReady(mOurBlockId);
            }
        }

        @Override
        public void onAdClick() {
            LogUtil.d(TAG, "onAdClick");
            //report
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClick(mOurBlockId);
            }
        }

        @Override
        public void onAdClosed() {
            LogUtil.d(TAG, "onAdClosed");
            //report
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClose(mOurBlockId);
            }
        }
    }
}
