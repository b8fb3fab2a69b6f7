/*
 * Adapts the Kingsoft video SDK to the BaseVideoPlatform contract. preload initializes the SDK
 * once and either finds a cached ad or starts a load. show plays only once a cache is confirmed.
 * The inner listener turns SDK callbacks into status changes, ReportHelper events and
 * VideoEventListener calls. mStatusCode is the shared state: preload sets 1, a confirmed cache
 * sets 2, playback start sets 3 and each failure sets 4; isReward carries a completed play from
 * onVideoCompletion to the finish callback, which then clears it.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ks.client.ads.ADSDK;
import com.ks.client.ads.AdEventListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * 金山视频
 */

public class KingsoftVideo extends BaseVideoPlatform {

    public final static String NAME = "Kingsoft";
    public final static String VERSION = "3.3.0";
    public final static String CLASS_NAME = "com.ks.client.ads.ADSDK";//判断金山SDK是否存在
    private static final String TAG = "ValretixAds_KingsoftVideo";
    /**
     * Block id given to show, kept across calls and attached to later callbacks and reports, so
     * anything sent before the first show with a non-empty id carries the initial value.
     */
    private String mOurBlockId = "";//我们的blockId
    private String mBlockId;//金山id
    private Activity mActivity;
    private Context mContext;
    private KingsoftAdEventListener mListener;
    private VideoEventListener mVideoEventListener;
    /**
     * Written from UI-thread runnables and SDK callbacks, read by show and getStatusCode without
     * synchronization.
     */
    private int mStatusCode = 0;//状态码
    /**
     * Set only by a completed play and cleared when the finish callback fires, so each finish
     * reports the outcome of the play just before it.
     */
    private boolean isReward = false;

    @Override
    public String getPlatformName() {
        return NAME;
    }


    @Override
    public String[] requiredPermission() {
        return new String[]{};
    }

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, String appSecret, VideoEventListener listener) {
        //未集成此SDK时直接返回
        try {
            if (Class.forName(CLASS_NAME) == null){
                throw new RuntimeException("Kingsoft is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        LogUtil.i(TAG, "Kingsoft preload: " + appKey + " " + blockId + " " + appSecret);

        this.mVideoEventListener = listener;
        this.mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mBlockId = blockId; // 第三方blockId
        LogUtil.i(TAG,"Analysis CACHE_START");
        // 判断状态
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusCode = 1;
                // mListener doubles as an init-once flag: later preloads skip init and go straight
                // to the cache check or a new load.
                if (mListener == null) {
                    ADSDK.getInstance().setDebug(false).setLogSwitch(true);
                    mListener = new KingsoftAdEventListener();
                    ADSDK.getInstance().init(mActivity, appKey, mBlockId, mListener);
                }
                // 2 表示广告已缓存
                if (ADSDK.getInstance().getAdStatus(mActivity) == 2) {
                    mStatusCode = 2;
                } else {
                    ADSDK.getInstance().load(mActivity);
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, String thirdBlockId, String ourBlockId) {
        LogUtil.d(TAG, "Kingsoft show-->" + ourBlockId);
        // An empty id keeps the previous one, so reports and callbacks keep the last non-empty id.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // Any other status (1, 3, 4 or the initial 0) makes show a no-op, with no report and no
        // callback.
        if (mStatusCode == 2) {
            ReportHelper.Builder builder = new ReportHelper.Builder();
            builder.setEventType("14")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ADSDK.getInstance().showAdVideo(activity);
                }
            });

        }
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * These forward lifecycle events to the SDK with the activity stored by preload.
     */
    public void onResume() {
        ADSDK.getInstance().onResume(mActivity);
    }

    public void onPause() {
        ADSDK.getInstance().onPause(mActivity);
    }

    public void onDestroy() {
        ADSDK.getInstance().release(mActivity);
    }

    private class KingsoftAdEventListener implements AdEventListener {

        public void onNetRequestError(String info) {
            LogUtil.d(TAG, "Kingsoft onNetRequestError-->" + info);
            // Status 4 makes show refuse to play until a later preload reaches status 2 again.
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR
                        , info);
            }
        }

        // 判断是否有新的广告数据
        public void onAdExist(boolean isAdExist, long costTime) {
            LogUtil.d(TAG, "Kingsoft onAdExist isAdExist-->" + isAdExist + " code-->" + costTime);
            ReportHelper.Builder builder = new ReportHelper.Builder();
            builder.setEventType("03")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        }

        // 缓存完成回调
        public void onVideoCached(boolean isCacheSuc) {
            if (isCacheSuc) {
                LogUtil.d(TAG, "Kingsoft video cache sucess");

                ReportHelper.Builder builder = new ReportHelper.Builder();
                builder.setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);

                // Status moves to 2 only when a listener is attached; without one the cache
                // succeeds but show still refuses to play.
                if (mVideoEventListener != null) {
                    mStatusCode = 2;
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            } else {
                mStatusCode = 4;
                LogUtil.d(TAG, "Kingsoft video cache failure");
            }
        }

        // 播放失败
        public void onVideoError(String info) {
            LogUtil.d(TAG, "Kingsoft onVideoError-->" + info);
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }

        // 视频播放开始
        public void onVideoStart() {
            LogUtil.d(TAG, "Kingsoft onVideoStart-->");
            // Skipped while isReward is still set from a completed play that has not yet been
            // finished, so no start report or callback is sent then.
            if (!isReward) {
                ReportHelper.Builder builder = new ReportHelper.Builder();
                builder.setEventType("05")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);

                if (mVideoEventListener != null) {
                    mStatusCode = 3;
                    mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                }
            }
        }

        // 落地页与商店页关闭回调
        public void onLandingPageClose(boolean isLandingCompleted) {
            LogUtil.d(TAG, "Kingsoft onLandingPageClose-->" + isLandingCompleted);
            // Event "08" is reported only for a completed play. onVideoFinished is sent either way
            // with the flag, which is then reset for the next ad.
            if (isReward){
                ReportHelper.Builder builder = new ReportHelper.Builder();
                builder.setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            isReward = false;
        }

        // 视频播放完整回调
        public void onVideoCompletion(boolean isPlayCompleted) {
            LogUtil.d(TAG, "Kingsoft onVideoCompletion-->" + isPlayCompleted);
            // An incomplete play leaves isReward as it was; event "07" is reported in both cases.
            if(isPlayCompleted){
                isReward = true;
            }

            ReportHelper.Builder builder = new ReportHelper.Builder();
            builder.setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        }

        // 视频关闭回调
        public void onVideoClose(int type) {
            LogUtil.d(TAG, "Kingsoft onVideoClose-->" + type);
            // The flag set by a completed play carries into the finish. The argument false is only
            // logged there.
            onLandingPageClose(false);
        }

        // 开始下载回调
        public void onDownloadStart() {
            LogUtil.d(TAG, "Kingsoft onDownloadStart");
        }
    }
}
