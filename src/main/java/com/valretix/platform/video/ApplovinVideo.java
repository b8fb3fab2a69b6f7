/*
 * Wraps the AppLovin incentivized interstitial behind BaseVideoPlatform. preload confirms the SDK
 * class exists, keeps the context and listener, reports 03, creates the interstitial once after
 * initializeSdk, sets status 1 and starts a preload whose load listener sets 2 or 4. show reports
 * 14 and plays the ad with reward, playback, display and click listeners. Playback start sets
 * status 3 and calls onVideoStarted, playback end stores fullyWatched in isReward, and hiding
 * chooses the next status and delivers onVideoFinished. The reward listener's callbacks are empty,
 * so the reward flag depends only on fullyWatched.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

import java.util.Map;

public class ApplovinVideo extends BaseVideoPlatform {
    private static final String TAG = "ValretixAds_ApplovinVideo";
    public static final String NAME = "Applovin";
    public static final String CLASS_NAME = "com.applovin.sdk.AppLovinAd";
    public static final String VERSION = "7.3.1";
    /**
     * Starts at 0. preload sets 1, adReceived sets 2, playback start sets 3, and adHidden sets 2
     * or 3. A load failure sets 4.
     */
    private int statusCodes = 0;

    /**
     * Taken from the first preload's activity and kept for the rest of this object's life.
     */
    private Context mContext;

    private VideoEventListener mVideoEventListener;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public boolean dependOnGoogleService() {
        return true;
    }

    @Override
    public String[] requiredPermission() {
        // These three permission names are returned to the caller, which decides how to use them.
        return new String[]{"android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_NETWORK_STATE"};
    }

    /**
     * Created once by the first preload and reused afterwards. Until then show does nothing,
     * because its readiness check fails.
     */
    private AppLovinIncentivizedInterstitial appLovinIncentivizedInterstitial = null;

    /**
     * Set in videoPlaybackEnded when the video was fully watched, then read and cleared in adHidden.
     */
    public boolean isReward =false;//此变量用来标记视频是否获得奖励

    /**
     * Stays empty until show() receives a non-empty ourBlockId. A ready callback before the first
     * show reports the empty id.
     */
    private String mOurBlockId ="";

    /**
     * When no ad is ready, nothing happens: no callback and no status change. An empty ourBlockId
     * keeps the previous mOurBlockId.
     */
    @Override
    public void show(final Activity activity,String thirdBlockId, final String ourBlockId) {
        LogUtil.i(TAG, "Applovin show: " + activity + " " + ourBlockId);

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same interstitial instance serves both loading and display, so readiness
                // reflects the last preload.
                if (appLovinIncentivizedInterstitial != null && appLovinIncentivizedInterstitial.isAdReadyToDisplay()) {
                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                            .setBlockId(mOurBlockId)
                            .setDspId(ApplovinVideo.NAME)
                            .setDspVersion(ApplovinVideo.VERSION);
                    ReportHelper.getInstance().reportVideo(builder);

                    // None of these reward callbacks change state, so a server-side verification
                    // result never affects isReward.
                    appLovinIncentivizedInterstitial.show(activity, new AppLovinAdRewardListener() {
                        @Override
                        public void userRewardVerified(AppLovinAd appLovinAd, Map map) {

                        }

                        @Override
                        public void userOverQuota(AppLovinAd appLovinAd, Map map) {

                        }

                        @Override
                        public void userRewardRejected(AppLovinAd appLovinAd, Map map) {

                        }

                        @Override
                        public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {

                        }

                        @Override
                        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

                        }
                    }, new AppLovinAdVideoPlaybackListener() {
                        @Override
                        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                            LogUtil.d(TAG, "videoPlaybackEnded: " + appLovinAd + "   " + percentViewed + "   " + fullyWatched);
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07")
                                    .setBlockId(mOurBlockId)
                                    .setDspId(ApplovinVideo.NAME)
                                    .setDspVersion(ApplovinVideo.VERSION);
                            ReportHelper.getInstance().reportVideo(builder);
                            // Set on every playback end. A partial view, for example 40 percent
                            // with fullyWatched false, leaves the reward false for adHidden.
                            isReward = fullyWatched;
                        }

                        @Override
                        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                            LogUtil.d(TAG, "videoPlaybackBegan: " + appLovinAd);

                            // Status becomes 3 when playback starts, not when the ad closes.
                            statusCodes = 3;

                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05")
                                    .setBlockId(mOurBlockId)
                                    .setDspId(ApplovinVideo.NAME)
                                    .setDspVersion(ApplovinVideo.VERSION);
                            ReportHelper.getInstance().reportVideo(builder);
                            if (null != mVideoEventListener) {
                                mVideoEventListener.onVideoStarted(mOurBlockId, ApplovinVideo.NAME);
                            }
                        }
                    }, new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {
                            LogUtil.d(TAG, "adDisplayed: " + appLovinAd);
                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            LogUtil.d(TAG, "adHidden: " + appLovinAd);

                            // If another ad is already ready when this one closes, the status
                            // returns to 2. Otherwise it stays 3 until the next preload.
                            if (appLovinIncentivizedInterstitial.isAdReadyToDisplay()) {
                                statusCodes = 2;
                            } else {
                                statusCodes = 3;
                            }

                            // Without a listener, event 08 is skipped even for a rewarded view,
                            // but the flag below is still reset.
                            if (null != mVideoEventListener) {
                                if (isReward) {
                                    ReportHelper.Builder playerCompletedBuilder = new ReportHelper.Builder().setEventType("08")
                                            .setBlockId(mOurBlockId)
                                            .setDspId(ApplovinVideo.NAME)
                                            .setDspVersion(ApplovinVideo.VERSION);
                                    ReportHelper.getInstance().reportVideo(playerCompletedBuilder);
                                }
                                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
                            }
                            //当做统一回调后再复原标志
                            isReward =false;

                        }
                    }, new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd appLovinAd) {
                            LogUtil.d(TAG, "adClicked: " + appLovinAd);
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06")
                                    .setBlockId(mOurBlockId)
                                    .setDspId(ApplovinVideo.NAME)
                                    .setDspVersion(ApplovinVideo.VERSION);
                            ReportHelper.getInstance().reportVideo(builder);

                            if (null != mVideoEventListener) {
                                mVideoEventListener.onVideoClick(mOurBlockId);
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "Applovin getStatusCode: " + statusCodes);
        return statusCodes;
    }

    @Override
    public void preload(Activity activity, String appKey, String blockId,String sceneId, VideoEventListener videoEventListener) {
        try {
            // A missing SDK throws here and returns before the context, listener or report are
            // touched.
            Class objectClass = Class.forName(CLASS_NAME);

            if (null == objectClass) {
                LogUtil.e(TAG, "Applovin is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "Applovin preload: " + activity + " " + appKey + " " + blockId + " " + sceneId);
        // Later preloads keep the first context even when they pass a different activity.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        if (videoEventListener != null) {
            mVideoEventListener = videoEventListener;
        }

        // Event 03 is sent on every preload, including the first one, before the interstitial
        // exists.
        ReportHelper.Builder loadBuilder = new ReportHelper.Builder().setEventType("03")
                .setDspId(ApplovinVideo.NAME)
                .setDspVersion(ApplovinVideo.VERSION);
        ReportHelper.getInstance().reportVideo(loadBuilder);

        if (appLovinIncentivizedInterstitial == null) {
            // The SDK is initialised only together with the first creation of the interstitial,
            // never again.
            AppLovinSdk.initializeSdk(activity.getApplicationContext());
            appLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial.create(activity);
        }

        // Set before the asynchronous preload starts, so the status is 1 until adReceived or
        // failedToReceiveAd runs.
        statusCodes = 1;
        appLovinIncentivizedInterstitial.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                LogUtil.d(TAG, "adReceived: " + appLovinAd);
                // A ready ad is signalled with mOurBlockId, which is still empty if no show has
                // supplied an id.
                statusCodes = 2;
                ReportHelper.Builder loadBuilder = new ReportHelper.Builder().setEventType("04")
                        .setDspId(ApplovinVideo.NAME)
                        .setDspVersion(ApplovinVideo.VERSION);
                ReportHelper.getInstance().reportVideo(loadBuilder);
                if (null != mVideoEventListener) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                LogUtil.d(TAG, "failedToReceiveAd: " + errorCode);
                // Failure sets status 4 and reports the SDK error code in the message, for example
                // "code:204".
                statusCodes = 4;
                if (null != mVideoEventListener) {
                    mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + errorCode);
                }
            }
        });
    }

}
