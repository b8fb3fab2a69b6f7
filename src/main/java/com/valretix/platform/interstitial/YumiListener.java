/*
 * Forwards Yumi SDK interstitial callbacks to the app's InterstitialAdEventListener and to the
 * reporting service. Each callback logs, may write the public statusCode field of the owning
 * YumiInterstitial, sends a ReportHelper interstitial event tagged with YumiInterstitial's NAME
 * and VERSION, and then notifies the listener with the block id from getOurBlockId.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.network.ReportHelper.Builder;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

/**
 * Holds no ad state of its own; every status change is written to the YumiInterstitial passed in.
 */
public class YumiListener implements IYumiInterstititalListener {

    private static final String TAG = "ValretixAds_YumiListener";
    private Context mContext;
    private Activity mActivity;
    /**
     * May be null; each callback checks it, so without a listener the reports are still sent and
     * only the app notification is skipped.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener;
    /**
     * Read by every callback and written on cache, failure and exposure, so it must not be null
     * when the SDK calls back.
     */
    private YumiInterstitial mYumiInterstitial;

    public YumiListener(Context context, Activity activity,
                        InterstitialAdEventListener interstitialAdEventListener, YumiInterstitial yumiInterstitial) {
        mContext = context;
        mActivity = activity;
        mInterstitialAdEventListener = interstitialAdEventListener;
        mYumiInterstitial = yumiInterstitial;
    }

    //插屏广告点击
    @Override
    public void onInterstitialClicked() {
        LogUtil.d(TAG, "onInterstitialClicked");

        //三方点击上报
        Builder builder = new Builder().setEventType("06")
                .setDspId(YumiInterstitial.NAME).setDspVersion(YumiInterstitial.VERSION)
                .setBlockId(mYumiInterstitial.getOurBlockId());
        // The report is sent before the listener runs, so a listener that throws cannot stop the
        // click from being reported.
        ReportHelper.getInstance().reportInterstitial(builder);

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClick(mYumiInterstitial.getOurBlockId());
        }
    }

    //插屏广告缓存成功
    @Override
    public void onInterstitialPrepared() {
        LogUtil.d(TAG, "onInterstitialPrepared");
        // Written before reporting and notifying, so a listener that checks the status inside
        // onCacheReady already sees the new value.
        mYumiInterstitial.statusCode = 2;

        //缓存上报
        Builder builder = new Builder().setEventType("04")
                .setDspId(YumiInterstitial.NAME).setDspVersion(YumiInterstitial.VERSION);
        ReportHelper.getInstance().reportInterstitial(builder);

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onCacheReady(mYumiInterstitial.getOurBlockId());
        }

    }

    //插屏广告缓存失败
    @Override
    public void onInterstitialPreparedFailed(LayerErrorCode layerErrorCode) {
        // layerErrorCode must not be null: its code and message feed both the log and the
        // listener's text, built as "code:" + code + "   message:" + msg.
        LogUtil.d(TAG, "onInterstitialPreparedFailed: " + layerErrorCode.getCode() + " " + layerErrorCode.getMsg());
        // A failed cache sends no report; only the status and the listener learn of it.
        mYumiInterstitial.statusCode = 4;

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdFailed(mYumiInterstitial.getOurBlockId(), ValretixAdsError.INTERNAL_ERROR, "code:" + layerErrorCode.getCode() + "   message:" + layerErrorCode.getMsg());
        }
    }

    //插屏广告展示
    @Override
    public void onInterstitialExposure() {
        LogUtil.d(TAG, "onInterstitialExposure");
        // Only exposure updates the status among the show-side callbacks; click and close leave it
        // as it is, so after a close it still holds this value.
        mYumiInterstitial.statusCode = 3;

        //三方展示上报
        Builder builder = new Builder().setEventType("05")
                .setDspId(YumiInterstitial.NAME).setDspVersion(YumiInterstitial.VERSION)
                .setBlockId(mYumiInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdShow(mYumiInterstitial.getOurBlockId(), YumiInterstitial.NAME);
        }
    }

    //插屏广告关闭
    @Override
    public void onInterstitialClosed() {
        LogUtil.d(TAG, "onInterstitialClosed");

        //三方点击插屏关闭按钮上报
        Builder builder = new Builder().setEventType("07")
                .setDspId(YumiInterstitial.NAME).setDspVersion(YumiInterstitial.VERSION)
                .setBlockId(mYumiInterstitial.getOurBlockId());
        // Closing sends two reports in order: the close-button event with the block id, then the
        // cache-count event without one.
        ReportHelper.getInstance().reportInterstitial(builder);

        //三方缓存数量减少
        Builder builder2 = new Builder().setEventType("03")
                .setDspId(YumiInterstitial.NAME).setDspVersion(YumiInterstitial.VERSION);
        ReportHelper.getInstance().reportInterstitial(builder2);

        if (mInterstitialAdEventListener != null) {
            // The listener hears of the close only after both report calls have returned.
            mInterstitialAdEventListener.onAdClose(mYumiInterstitial.getOurBlockId());
        }
    }

}
