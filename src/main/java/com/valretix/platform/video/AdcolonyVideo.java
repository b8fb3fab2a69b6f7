/*
 * Wraps the AdColony SDK as a BaseVideoPlatform. preload stores the listener, activity and zone
 * id, then on the UI thread configures AdColony with the app id, zone and device id as user id,
 * installs a global reward listener and requests an interstitial with dialogs disabled. The
 * request's listener keeps the filled ad in mAd, sets statusCode and sends reports; when an ad is
 * expiring it requests again with the same listener. show plays mAd only when statusCode is 2 and
 * an ad is held, and otherwise calls onPlayFailed. statusCode is static, so every instance reads
 * and writes the same value.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * Adcolony视频广告平台
 */

public class AdcolonyVideo extends BaseVideoPlatform {

    private static final String TAG = "ValretixAds_AdcolonyVideo";
    public static final String NAME = "Adcolony";
    public static final String VERSION = "3.2.0";
    public static final String CLASS_NAME = "com.adcolony.sdk.AdColony";
    /**
     * Set to 1 after configure, 2 when a request is filled, 3 when a request is not filled or an
     * ad opens.
     */
    public static int statusCode;
    private Context mContext;
    private Activity mActivity;
    private VideoEventListener mVideoEventListener;
    private String mOurBlockId = "";
    private String mBlockId;
    private AdColonyInterstitial mAd;
    /**
     * True only when the reward callback's zone id equals mBlockId; reset at the end of that
     * callback.
     */
    public boolean isReward = false;
    /**
     * Built in preload and reused by the onExpiring re-request.
     */
    private AdColonyAdOptions ad_options;

    @Override
    public void preload(final Activity activity, final String appkey, final String blockId, String appSecret, final VideoEventListener listener) {

        try {
            Class<?> aClass = Class.forName(CLASS_NAME);
            if (aClass == null) {
                LogUtil.e(TAG, "Adcolony is not exist!");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (listener != null) {
            mVideoEventListener = listener;
        }

        mActivity = activity;

        if (mContext == null) {
            mContext = mActivity.getApplicationContext();
        }

        // An empty blockId keeps the previous zone, which the configure and request calls below
        // also use.
        if (!TextUtils.isEmpty(blockId))
            mBlockId = blockId;

        // 初始化在UI线程中执行
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.i(TAG, "AdColony preload: " + appkey + " blockId-->" + blockId);

                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03")
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                // The device id is passed as the user id. appkey is the AdColony app id and
                // mBlockId is the zone configured.
                AdColonyAppOptions appOptions = new AdColonyAppOptions().setUserID(ContextUtil.getDeviceId(mActivity.getApplicationContext()));
                AdColony.configure(mActivity, appOptions, appkey, mBlockId);
                // Set right after configure, before the interstitial request that can move it to 2
                // or 3.
                statusCode = 1;

                // The reward report is always sent; the second report and onVideoFinished follow
                // only when the zone matches, so with mBlockId "z1" a reward for zone "z2" sends
                // one report and no finish callback.
                AdColony.setRewardListener(new AdColonyRewardListener() {
                    @Override
                    public void onReward(AdColonyReward reward) {
                        if (reward != null && mBlockId != null) {
                            isReward = mBlockId.equals(reward.getZoneID());
                        }

                        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07")
                                .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);

                        if (isReward) {
                            ReportHelper.Builder builder2 = new ReportHelper.Builder().setEventType("08")
                                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(builder2);
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
                            }
                        }

                        //Reset reward value
                        isReward = false;
                    }
                });


                // Confirmation and results dialogs are turned off for both this request and the
                // expiring re-request.
                ad_options = new AdColonyAdOptions().enableConfirmationDialog(false).enableResultsDialog(false);

                AdColony.requestInterstitial(mBlockId, new AdColonyInterstitialListener() {
                    @Override
                    public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                        LogUtil.d(TAG, "onRequestFilled");
                        // Kept for show, which plays this instance.
                        mAd = adColonyInterstitial;
                        statusCode = 2;
                        // Unlike the other reports, the fill report carries no block id.
                        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04")
                                .setDspId(NAME).setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoReady(mOurBlockId);
                        }
                    }

                    @Override
                    public void onRequestNotFilled(AdColonyZone adColonyZone) {
                        LogUtil.d(TAG, "onRequestNotFilled");
                        // Status 3 makes show's check fail, so a later show call ends in
                        // onPlayFailed.
                        statusCode = 3;
                    }

                    @Override
                    public void onOpened(AdColonyInterstitial adColonyInterstitial) {
                        LogUtil.d(TAG, "onOpened");
                        // Status 3 once opened means a second show of the same ad is refused until
                        // a new fill sets 2 again.
                        statusCode = 3;
                        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05")
                                .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                        }
                    }

                    @Override
                    public void onExpiring(AdColonyInterstitial adColonyInterstitial) {
                        // Reuses this listener, so a new fill replaces mAd and sets status 2
                        // again.
                        AdColony.requestInterstitial(mBlockId, this, ad_options);
                    }
                }, ad_options);
            }

        });

    }

    @Override
    public void show(Activity activity, String thirdBlockId, String ourBlockId) {

        LogUtil.i(TAG, "AdColony show: " + thirdBlockId + " " + ourBlockId + "   " + mBlockId);

        if (!TextUtils.isEmpty(ourBlockId))
            mOurBlockId = ourBlockId;

        if (!TextUtils.isEmpty(thirdBlockId))
            mBlockId = thirdBlockId;

        // Both conditions are needed: status 2 comes from a fill, and mAd is null until the first
        // one arrives.
        if (statusCode == 2 && mAd != null) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The report is sent only if mAd.show() returns without throwing; an exception
                    // is printed and no listener is told.
                    try {
                        mAd.show();
                        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                                .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            LogUtil.i(TAG, "AdColony not cache ready!" );
            if(mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }

    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "Adcolony getStatusCode: " + statusCode);
        return statusCode;
    }

    @Override
    public boolean dependOnGoogleService() {
        return true;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public String[] requiredPermission() {
        // Permissions the host app must declare for this SDK.
        return new String[]{"android.permission.INTERNET",
                "android.permission.VIBRATE",
                "android.permission.ACCESS_NETWORK_STATE"};
    }

}
