/*
 * Wraps the Google Mobile Ads rewarded video API behind BaseVideoPlatform. preload stores the
 * listener, activity and ad unit id, then on the UI thread creates one RewardedVideoAd with the
 * inner AdMobVideoListener and starts a load. show sends a report and calls show on the UI thread,
 * so preload must have run first. The inner listener's callbacks update mStatusCode and isReward,
 * send ReportHelper events tagged with mOurBlockId, pass results to the VideoEventListener, and
 * start a new load after each close.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * AdMob视频广告平台
 */

public class AdMobVideo extends BaseVideoPlatform {

    private static final String TAG = "ValretixAds_AdMobVideo";
    public static final String NAME = "AdMob";
    public static final String VERSION = "11.0.4";
    public static final String CLASS_NAME = "com.google.android.gms.ads.reward.RewardedVideoAd";
    /**
     * Values read by callers through getStatusCode: 0 before any load, 1 when a load request is
     * sent, 2 once the ad reports loaded, 3 after a close, 4 after a failed load.
     */
    private int mStatusCode = 0;
    /**
     * Taken from the first preload's activity and kept for every later preload.
     */
    private Context mContext;
    private String mBlockId;
    /**
     * Supplied by show only, so callbacks that fire before the first show carry the initial value.
     */
    private String mOurBlockId = "";
    private RewardedVideoAd mRewardedVideoAd;
    private RewardedVideoAdListener mRewardedVideoAdListener;
    private VideoEventListener mVideoEventListener;
    private Activity mActivity;
    /**
     * Set by onRewarded and read, then cleared, in onRewardedVideoAdClosed, so each showing starts
     * out false.
     */
    private boolean isReward = false;

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "AdMobVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * onResume, onPause and onDestory forward the host's lifecycle with the last stored activity,
     * and do nothing until preload has created the ad.
     */
    public void onResume() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(mActivity);
        }
    }

    public void onPause() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(mActivity);
        }
    }

    public void onDestory() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(mActivity);
        }
    }

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, final VideoEventListener listener) {

        try {
            // Class.forName throws when the SDK is not on the classpath, and the catch returns
            // before any state is touched.
            Class<?> aClass = Class.forName(CLASS_NAME);
            if (aClass == null) {
                LogUtil.e(TAG, "AdMobVideo is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        LogUtil.i(TAG, "AdMobVideo preload: appkey-->" + appKey + " blockId-->" + blockId);

        if (listener != null) {
            mVideoEventListener = listener;
        }

        mActivity = activity;

        if (mContext == null) {
            mContext = mActivity.getApplicationContext();
        }

        if (!TextUtils.isEmpty(blockId))
            mBlockId = blockId;

        mActivity.runOnUiThread(new Runnable() {
            public void run() {

                if (mRewardedVideoAd == null) {

                    if(mRewardedVideoAdListener == null) {
                        mRewardedVideoAdListener = new AdMobVideoListener();
                    }

                    mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
                    mRewardedVideoAd.setRewardedVideoAdListener(mRewardedVideoAdListener);

                    loadRewardedVideoAd();
                } else if (mRewardedVideoAd.isLoaded()) {
                    mStatusCode = 2;
                } else {
                    loadRewardedVideoAd();
                }

            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "AdMobVideo show: " + activity + " " + ourBlockId);
        mActivity = activity;

        if (!TextUtils.isEmpty(ourBlockId))
            mOurBlockId = ourBlockId;

        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // Dereferences mRewardedVideoAd, which exists only after a preload's UI-thread task has
        // run.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mRewardedVideoAd.show();
            }
        });

    }

    /**
     * Does nothing if an ad is already loaded; otherwise status 1 is set before loadAd, so
     * getStatusCode shows a request in progress until a load or failure callback changes it.
     */
    private void loadRewardedVideoAd() {

        if (!mRewardedVideoAd.isLoaded()) {

            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03")
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            mStatusCode = 1;
            mRewardedVideoAd.loadAd(mBlockId, new AdRequest.Builder().build());

        }

    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    /**
     * Runs on the SDK's callbacks and shares mStatusCode, isReward and mOurBlockId with the outer
     * class.
     */
    private class AdMobVideoListener implements RewardedVideoAdListener {

        @Override
        public void onRewarded(RewardItem rewardItem) {
            LogUtil.d(TAG, "onRewarded");
            isReward = true;

        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            LogUtil.d(TAG, "onRewardedVideoAdLeftApplication");

            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }

        }

        @Override
        public void onRewardedVideoAdClosed() {
            LogUtil.d(TAG, "onRewardedVideoAdClosed");

            // Status 3 lasts only until the reload below; if no ad is loaded, loadRewardedVideoAd
            // moves it to 1 at once.
            mStatusCode = 3;

            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            // The second report goes out only when onRewarded fired during this showing.
            if (isReward) {

                ReportHelper.Builder builder2 = new ReportHelper.Builder().setEventType("08")
                        .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder2);

            }

            // The next load starts before the listener is told, and isReward is cleared only after
            // onVideoFinished has received it.
            loadRewardedVideoAd();

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }

            isReward = false;
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            LogUtil.d(TAG, "onRewardedVideoAdFailedToLoad: " + errorCode);

            // Status 4 stays until a later preload or close starts a new load.
            mStatusCode = 4;

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mOurBlockId);
            }
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            LogUtil.d(TAG, "onRewardedVideoAdLoaded");

            // isLoaded is checked again before status 2 and the ready report are set.
            if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                mStatusCode = 2;

                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04")
                        .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);

                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            LogUtil.d(TAG, "onRewardedVideoAdOpened");
        }

        @Override
        public void onRewardedVideoStarted() {
            LogUtil.d(TAG, "onRewardedVideoAdLoaded");

            // The start report and onVideoStarted both carry the caller's block id, and the
            // callback also gets NAME.
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }
    }
}
