/*
 * Adapts another rewarded-video SDK to BaseVideoPlatform. preload checks that the SDK class and
 * the protobuf Message class load, then stores the listener, activity and block id. On the UI
 * thread it builds one YumiMedia that requests media, and later preloads reuse that object.
 * Readiness is polled: getStatusCode asks the SDK and caches status 2, and show plays only at
 * status 2. The exposure callback clears that cache and sets status 3 when a listener is set. The
 * inner listener turns SDK callbacks into report events and listener calls, sharing isPlayed and
 * isReward across exposure, reward and close.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.yumi.android.sdk.ads.publish.YumiMedia;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

public class YumiVideo extends BaseVideoPlatform {
    public static final String NAME = "Yumi";// 平台的唯一标识符
    public static final String VERSION = "3.0.2.1"; // 渠道的SDK版本号
    private static final String TAG = "ValretixAds_YumiVideo";
    public static final String CLASS_NAME = "com.yumi.android.sdk.ads.publish.YumiMedia";

    /**
     * Loaded alongside the SDK class in preload; preload stops if either class cannot be found.
     */
    private static final String LIB_PROTOBUF = "com.google.protobuf.Message";

    private YumiMedia mMedia;
    private VideoEventListener mVideoEventListener;
    private int mStatusCode = 0;
    private String mOurBlockId = "";
    private Context mContext;
    private Activity mActivity;
    private IYumiMediaListenerImpl mYumiMediaListenerImpl;

    private String mBlockId;
    /**
     * Set on the first exposure of a play and cleared on close, so event 05 and onVideoStarted go
     * out once per play even if exposure repeats.
     */
    private boolean isPlayed;
    /**
     * True once the SDK has reported media prepared; while true, getStatusCode returns the cached
     * status without querying the SDK.
     */
    private boolean isReady;
    /**
     * Set by onMediaIncentived, then passed to the listener and cleared by onMediaClosed.
     */
    private boolean isReward = false;

    @Override
    public int getStatusCode() {
        // While isReady is false, each call asks the SDK whether media is prepared and sets status
        // 2 or 1. The first success also sends event 04. After that the cached status is returned
        // until onMediaExposure clears isReady. startTime and endTime time the call for the log.
        long startTime = System.currentTimeMillis();
        if (!isReady) {
            if (mMedia != null) {
                boolean canRequestMedia = mMedia.isMediaPrepared();
                if (canRequestMedia) {
                    LogUtil.d(TAG, "getStatusCode----------->");
                    isReady = true;
                    mStatusCode = 2;

                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("04").setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);
                } else {
                    LogUtil.d(TAG, "getStatusCode2----------->");
                    mStatusCode = 1;
                }
            }
        }
        long endTime = System.currentTimeMillis();
        LogUtil.v(TAG, "Yumi getStatusCode：" + (endTime - startTime) + "ms");
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, final String appkey, String blockId, String rewardID,
            VideoEventListener listener) {
        // Class.forName throws when a class is missing, so preload returns from the catch before
        // storing anything or reporting.
        Class<?> channelClazz = null;
        try {
            channelClazz = Class.forName(CLASS_NAME);
            Class<?> msgClazz = Class.forName(LIB_PROTOBUF);
            if (channelClazz == null) {
                LogUtil.e(TAG, "Yumi is not exist!");
            }
            if (msgClazz == null) {
                LogUtil.e(TAG, "Yumi protobuf is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        LogUtil.i(TAG, "Yumi preload: " + activity + " " + appkey + " " + blockId + " " + rewardID);
        this.mVideoEventListener = listener;
        this.mActivity = activity;
        // activity must be non-null, since it is dereferenced here.
        this.mContext = mActivity.getApplicationContext();
        this.mBlockId = blockId;
        // 【打点】03
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03")
                .setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // 在主线程初始化Yumi
        if (mMedia == null) {
            // The media object is built only once. Later preloads update the stored listener,
            // activity and block id and send event 03, but make no new request.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Status 1 is set only here, when the media object is created on the UI
                    // thread.
                    mStatusCode = 1;
                    mMedia = new YumiMedia(mActivity, appkey);
                    mYumiMediaListenerImpl = new IYumiMediaListenerImpl();
                    mMedia.setMediaEventListner(mYumiMediaListenerImpl);// 注册播放监听
                    mMedia.requestYumiMedia();// 请求并预加载影片
                    LogUtil.i(TAG, "Yumi requestYumiMedia");
                }
            });
        }
    }

    @Override
    public void show(Activity activity, String thirdBlockId, String ourBlockId) {
        LogUtil.i(TAG, "YumiVideo show: " + ourBlockId);
        // A null or empty ourBlockId keeps the earlier one.
        if ((ourBlockId != null) && (!"".equals(ourBlockId))) {
            this.mOurBlockId = ourBlockId;
        }
        // Status 2 is set only by getStatusCode, so show plays nothing until a poll has found
        // media prepared.
        if (mStatusCode == 2) {
            // 【打点】14
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14").setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mMedia != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMedia.showMedia();
                    }
                });
            }
        }
    }

    /**
     * Releases the SDK media but keeps the reference, so a later preload sees mMedia as non-null
     * and does not build a new one.
     */
    public void onDestory() {
        if (mMedia != null) {
            mMedia.onDestory();
        }
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    /**
     * No lifecycle forwarding is done for this SDK in onPause or onResume.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    public String[] requiredPermission() {
        return new String[] {};
    }

    // ----------------回调方法------------------------------------------------
    private class IYumiMediaListenerImpl implements IYumiMediaListener {

        /**
         * Every click is reported as event 06 and forwarded, with no once-per-play guard.
         */
        public void onMediaClicked() {
            LogUtil.d(TAG, "Yumi onMediaClicked");
            // 【打点】06
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("06").setBlockId(mOurBlockId).setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

        public void onMediaClosed() {
            LogUtil.d(TAG, "Yumi onMediaClosed ourblockid-->" + mOurBlockId);
            // Clearing isPlayed lets the next exposure report a start again. The listener is
            // told the play was rewarded only if onMediaIncentived came first.
            isPlayed = false;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            isReward = false;
        }

        public void onMediaExposure() {
            // Clearing isReady makes the next getStatusCode query the SDK again.
            isReady = false;
            if (!isPlayed) {
                LogUtil.d(TAG, "Yumi onMediaExposure");
                // 【打点】05
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("05").setBlockId(mOurBlockId).setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                if (mVideoEventListener != null) {
                    // Status 3 is set only when a listener exists; without one, the status keeps
                    // its previous value.
                    mStatusCode = 3;
                    mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                }
                isPlayed = true;
            }
        }

        /**
         * The reward callback sends events 07 and 08 together. The listener learns of the reward
         * only later, from onMediaClosed.
         */
        public void onMediaIncentived() {
            LogUtil.d(TAG, "Yumi onMediaIncentived");
            isReward = true;
            ReportHelper.Builder builder1 = new ReportHelper.Builder()
                    .setEventType("07").setBlockId(mOurBlockId).setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder1);

            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType(
                            "08")
                    .setBlockId(mOurBlockId).setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        }
    }
}
