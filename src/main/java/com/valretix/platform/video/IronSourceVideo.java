/*
 * Connects the rewarded-video mediation SDK to the platform's preload/show contract, reporting
 * lifecycle events through ReportHelper and passing them on to a VideoEventListener. preload
 * fetches the advertiser id once on a background thread. Then, on the UI thread, it sets the user
 * id, registers a single IronSourceVideoListener and initialises the SDK; later preloads only
 * report and reset status to 1. show asks the SDK whether an ad is available and shows it, after
 * which the listener's callbacks update mStatusCode and isReward. onPause and onResume forward the
 * activity lifecycle to the SDK using the last stored activity.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * ironSource视频广告对接类
 *
 */

public class IronSourceVideo extends BaseVideoPlatform {
    private static final String TAG = "ValretixAds_IronSourceVideo";
    public static final String CLASS_NAME = "com.ironsource.mediationsdk.IronSource";
    public static final String VERSION = "6.7.3";
    public static final String NAME = "Supersonic";

    /**
     * Values set here: 1 at every preload or when the SDK reports no ad can be shown, 2 when it
     * reports one can, 3 when one opens, 4 on a show failure. show() does not read this field; it
     * asks the SDK directly.
     */
    private int mStatusCode = 0;
    private Activity mActivity;
    private Context mContext;
    private IronSourceVideoListener mIronSourceVideoListener;
    private String mOurBlockId = "";
    private VideoEventListener mVideoEventListener;
    /**
     * Set only by onRewardedVideoAdRewarded and cleared after the close is handled, so
     * onVideoFinished gets true only when the reward callback arrived before the close.
     */
    private boolean isReward = false;

    // 视频激励回调所需唯一确定标识
    private String adId = "userId";
    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "IronSourceVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * 向专属的平台初始化，设置参数
     */
    @Override
    public void preload(Activity activity, final String appkey, String unused0, String unused1, VideoEventListener videoEventListener) {
        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                LogUtil.e(TAG, "IronSourceVideo is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "IronSourceVideo preload: activity-->" + activity + " appkey-->" + appkey);
        // A null argument keeps the listener stored by an earlier call instead of clearing it.
        if (videoEventListener != null) {
            mVideoEventListener = videoEventListener;
        }

        mActivity = activity;
        if (mContext == null) {
            mContext = mActivity.getApplicationContext();
        }
        // adId starts as the placeholder "userId", and this check starts the lookup thread only
        // while the placeholder is still in place; if the lookup throws, the placeholder stays and
        // the next preload tries again. The UI-thread runnable below reads adId whenever it runs,
        // so it passes whichever value is present at that moment.
        if ("userId".equals(adId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        adId = IronSource.getAdvertiserId(mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        // 广告请求
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // Status is set to 1 on every call, even when an ad is already available, and returns to 2
        // only when the SDK next reports availability as true.
        mStatusCode = 1;
        mActivity.runOnUiThread(new Runnable() { // SDK  运行在主线程操作广告，Main Ui
            @Override
            public void run() {
                // 普通广告加载
                if (mIronSourceVideoListener == null) {
                    mIronSourceVideoListener = new IronSourceVideoListener();
                    IronSource.setUserId(adId);
                    IronSource.setRewardedVideoListener(mIronSourceVideoListener);
                    IronSource.init(mActivity, appkey);
                }
            }
        });
    }

    /**
     * 展示广告
     */
    @Override
    public void show(Activity activity, String unused0, String ourBlockId) {
        LogUtil.i(TAG, "IronSourceVideo show: " + activity + " " + ourBlockId);
        // A null activity keeps the stored one, which onPause and onResume also use.
        if(activity != null) {
            mActivity = activity;
        }
        if(!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // 展示广告之前，判断广告是否加载成功
        if (IronSource.isRewardedVideoAvailable()) {
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            IronSource.showRewardedVideo();
        }
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    /**
     * onPause and onResume pass mActivity, which stays null until preload or show stores an
     * activity.
     */
    public void onPause() {
        IronSource.onPause(mActivity);
    }

    public void onResume() {
        IronSource.onResume(mActivity);
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    private class IronSourceVideoListener implements RewardedVideoListener {

        @Override
        public void onRewardedVideoAdOpened() {
            LogUtil.d(TAG, "onRewardedVideoAdOpened");
            // Status 3 marks an opened ad; later availability callbacks or the next preload
            // overwrite it.
            mStatusCode = 3;
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }

        }

        @Override
        public void onRewardedVideoAdClosed() {
            LogUtil.d(TAG, "onRewardedVideoAdClosed");
            // 关闭回调.
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (isReward) {
                // 广告确认有效的事件
                builder = new ReportHelper.Builder().setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            isReward = false;
        }

        /** 视频可用状态改变的回调 */
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean canShowAd) {
            LogUtil.d(TAG, "onRewardedVideoAvailabilityChanged: " + canShowAd);
            // A false value sets 1 until the SDK reports an ad again.
            if (canShowAd) {
                // Each true callback reports 04 and calls onVideoReady, so repeated true callbacks
                // notify the listener repeatedly.
                mStatusCode = 2;
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            } else {
                mStatusCode = 1;
            }
        }
        /** 激励回调 */
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            LogUtil.d(TAG, "onRewardedVideoAdRewarded: " + placement);
            isReward = true;
        }
        
        /** 播放失败回调 */
        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            LogUtil.d(TAG, "onRewardedVideoAdShowFailed: " + ironSourceError.getErrorCode() + " message:" + ironSourceError.getErrorMessage());
            // Status 4 stays until the next availability change or preload, and the SDK's code and
            // message are joined into a single error string for the listener.
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + ironSourceError.getErrorCode() + "   message:" + ironSourceError.getErrorMessage());
            }
        }

        /** 视频点击回调 */
        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            LogUtil.d(TAG, "onRewardedVideoAdClicked: " + placement);
            // Clicks are reported as event 06 and passed on with the current block id; no status
            // or reward state changes.
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

        /** 视频播放完成回调，此回调不确定广告是否有效 */
        @Override
        public void onRewardedVideoAdEnded() {
            LogUtil.d(TAG, "onRewardedVideoAdEnded");
        }
        
        /** 视频开始播放回调 */
        @Override
        public void onRewardedVideoAdStarted() {
            LogUtil.d(TAG, "onRewardedVideoAdStarted");
        }
    }
}
