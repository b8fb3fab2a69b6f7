/*
 * Adapts the NGA video SDK to the BaseVideoPlatform contract so a host can preload, show and track
 * a rewarded video. preload checks that the SDK class exists and validates its inputs, initialises
 * the SDK once on the UI thread, then calls loadAd. The inner AliyunVideoListener receives SDK
 * callbacks, updates mStatusCode, sends ReportHelper events and forwards them to the
 * VideoEventListener. State is shared across these paths: mController is set on ready and cleared
 * on close, isReward is set on completion and cleared on close, and needClose is set by error 5007
 * and consumed by onResume. show only plays after a ready callback has stored a controller.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAdController;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

public class AliyunVideo extends BaseVideoPlatform {

    private static final String TAG = "ValretixAds_AliyunVideo";
    public static final String NAME = "Aliyun";
    public static final String CLASS_NAME = "cn.sirius.nga.properties.NGAVideoProperties";
    public static final String VERSION = "2.0.7";

    /**
     * Starts at 0. An accepted preload sets 1, onReadyAd sets 2, a close (real or replayed) sets
     * 3, and any failure sets 4.
     */
    private int mStatusCode = 0;
    private Activity mActivity;
    private Context mContext;
    private String mAppkey;
    private String mBlockId;
    /**
     * Written only by show, so ready callbacks that arrive before the first show pass null to the
     * listener.
     */
    private String mOurBlockId;
    /**
     * Holds the ready ad from onReadyAd until a close or a replayed close sets it back to null. A
     * null controller makes show fail.
     */
    private NGAVideoController mController;
    private VideoEventListener mVideoEventListener;
    private AliyunVideoListener mVideoListener;

    /**
     * Together with isIniting this keeps SDK init to one request. While init is pending, a further
     * preload stores its inputs but starts no load; the success callback's loadAd then uses those
     * latest inputs.
     */
    private boolean isInit;
    private boolean isIniting;
    boolean isReward = false;//此变量用来标记视频是否获得奖励

    private boolean needClose = false;//错误码5007时置位，在onResume中补发关闭回调

    @Override
    public void onResume() {
        // Replays the sequence onCloseAd would send: reports 05, onVideoStarted, 07 and 08, then
        // onVideoFinished with the reward forced to true whatever isReward held.
        if(needClose) {
            mStatusCode = 3;
            // Dropping the controller makes the next show fail until another ad becomes ready.
            mController = null;
            ReportHelper.Builder showBuilder = new ReportHelper.Builder().setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(AliyunVideo.NAME)
                    .setDspVersion(AliyunVideo.VERSION);
            ReportHelper.getInstance().reportVideo(showBuilder);
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoStarted(mOurBlockId, AliyunVideo.NAME);
            }
            ReportHelper.Builder closeBuilder = new ReportHelper.Builder().setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(AliyunVideo.NAME)
                    .setDspVersion(AliyunVideo.VERSION);
            ReportHelper.getInstance().reportVideo(closeBuilder);

            ReportHelper.Builder playrewardedBuilder = new ReportHelper.Builder().setEventType("08")
                    .setBlockId(mOurBlockId)
                    .setDspId(AliyunVideo.NAME)
                    .setDspVersion(AliyunVideo.VERSION);
            ReportHelper.getInstance().reportVideo(playrewardedBuilder);
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoFinished(mOurBlockId, true);
            }

            needClose = false;
            isReward = false;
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

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "Aliyun getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, final String appkey, final String blockId, String sceneId, VideoEventListener videoEventListener) {
        LogUtil.i(TAG, "Aliyun preload: " + appkey + "   " + blockId);
        //判断三方Jar是否存在
        Class objectClass;
        try {
            // An absent SDK jar throws ClassNotFoundException, and this path returns silently with
            // the status left unchanged and no callback.
            objectClass = Class.forName(CLASS_NAME);
            if (null == objectClass) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A null listener keeps the one from an earlier preload, so callbacks still reach it.
        if (videoEventListener != null) {
            mVideoEventListener = videoEventListener;
        }
        // Each validation failure sets status 4 and returns without notifying the listener.
        if (null == activity) {
            LogUtil.e(TAG, "activity error");
            mStatusCode = 4;
            return;
        }
        mActivity = activity;
        // This application context is what show later passes to the network check.
        mContext = mActivity.getApplicationContext();
        if (TextUtils.isEmpty(appkey)) {
            LogUtil.e(TAG, "appkey error");
            mStatusCode = 4;
            return;
        }
        mAppkey = appkey;
        if (TextUtils.isEmpty(blockId)) {
            LogUtil.e(TAG, "blockId error");
            mStatusCode = 4;
            return;
        }
        mBlockId = blockId;
        mStatusCode = 1;
        //防重复初始化
        if (!isInit) {
            if (!isIniting) {
                isIniting = true;
                // Init must run on the UI thread. The first load happens only inside success, so
                // the first preload returns before any ad request is made.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NGASDK sdk = NGASDKFactory.getNGASDK();
                        sdk.setDebugMode(true);
                        sdk.init(mActivity.getApplication(), appkey, new NGASDK.InitCallback() {
                            @Override
                            public void success() {
                                isIniting = false;
                                isInit = true;
                                LogUtil.i(TAG, "Aliyun Video init success");
                                loadAd();
                            }

                            @Override
                            public void fail(Throwable throwable) {
                                isIniting = false;
                                // Leaving isInit false means the next preload tries init again. A
                                // failed init notifies no listener; only getStatusCode shows 4.
                                isInit = false;
                                if (null != throwable) {
                                    throwable.printStackTrace();
                                }
                                mStatusCode = 4;
                                LogUtil.i(TAG, "Aliyun Video init fail");
                            }
                        });
                    }
                });
            }
        } else {
            //二次拉取则直接加载
            loadAd();

            // Event 03 is reported only on this already-initialised path; the first preload's load
            // goes unreported.
            ReportHelper.Builder loadBuilder = new ReportHelper.Builder().setEventType("03")
                    .setDspId(AliyunVideo.NAME)
                    .setDspVersion(AliyunVideo.VERSION);
            ReportHelper.getInstance().reportVideo(loadBuilder);
        }
    }

    /**
     * Plays only when a controller is held, it has a cached ad, and ContextUtil reports "wifi".
     * Otherwise status becomes 4 and onPlayFailed fires. An empty ourBlockId keeps the previous
     * mOurBlockId.
     */
    @Override
    public void show(Activity activity,String thirdBlockId, String ourBlockId) {
        LogUtil.i(TAG, "Aliyun show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check matches the literal "wifi" exactly, so a cached ad on any other
                // network type still ends in onPlayFailed.
                if (mController != null && mController.hasCacheAd() && ContextUtil.getSimpleNetwork(mContext).equals("wifi")) {
                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                            .setBlockId(mOurBlockId)
                            .setDspId(AliyunVideo.NAME)
                            .setDspVersion(AliyunVideo.VERSION);
                    ReportHelper.getInstance().reportVideo(builder);

                    // The outcome arrives later through AliyunVideoListener as onShowAd,
                    // onClickAd, onCompletedAd, onCloseAd or onErrorAd.
                    mController.showAd();
                } else {
                    mStatusCode = 4;
                    if (null != mVideoEventListener) {
                        mVideoEventListener.onPlayFailed(mOurBlockId);
                    }
                }
            }
        });
    }

    /**
     * Uses mActivity, mAppkey and mBlockId from the most recent valid preload. A fresh listener is
     * attached to each load, and the result arrives in onReadyAd or onErrorAd.
     */
    private void loadAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NGAVideoProperties properties = new NGAVideoProperties(mActivity, mAppkey, mBlockId);
                mVideoListener = new AliyunVideoListener();
                properties.setListener(mVideoListener);

                NGASDKFactory.getNGASDK().loadAd(properties);
            }
        });

    }

    /**
     * Runs for both loading and playback. Every branch writes shared outer fields instead of
     * keeping state of its own.
     */
    private class AliyunVideoListener implements NGAVideoListener {
        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            LogUtil.d(TAG, "Aliyun Video onReadyAd");
            // The cast assumes the video properties always yield an NGAVideoController.
            mController = (NGAVideoController) controller;
            mStatusCode = 2;
            ReportHelper.Builder loadBuilder = new ReportHelper.Builder().setEventType("04")
                    .setDspId(AliyunVideo.NAME)
                    .setDspVersion(AliyunVideo.VERSION);
            ReportHelper.getInstance().reportVideo(loadBuilder);
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoReady(mOurBlockId);
            }
        }

        @Override
        public void onCompletedAd() {
            // Only records the reward. It is reported and delivered when onCloseAd runs.
            isReward = true;
            LogUtil.d(TAG, "Aliyun Video onCompletedAd");
        }

        @Override
        public void onRequestAd() {
            LogUtil.d(TAG, "Aliyun Video onRequestAd");
        }

        @Override
        public void onShowAd() {
            LogUtil.d(TAG, "Aliyun Video onShowAd");
        }

        @Override
        public void onClickAd() {
            LogUtil.d(TAG, "Aliyun Video onClickAd");
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(AliyunVideo.NAME)
                    .setDspVersion(AliyunVideo.VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

        @Override
        public void onCloseAd() {
            LogUtil.d(TAG, "onCloseAd");
            // Clearing needClose stops a later onResume from replaying a second close after this
            // real one.
            needClose = false;
            mStatusCode = 3;
            mController = null;
            //详细埋点
            ReportHelper.Builder showBuilder = new ReportHelper.Builder().setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(AliyunVideo.NAME)
                    .setDspVersion(AliyunVideo.VERSION);
            ReportHelper.getInstance().reportVideo(showBuilder);
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoStarted(mOurBlockId, AliyunVideo.NAME);
            }
            ReportHelper.Builder closeBuilder = new ReportHelper.Builder().setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(AliyunVideo.NAME)
                    .setDspVersion(AliyunVideo.VERSION);
            ReportHelper.getInstance().reportVideo(closeBuilder);

            // Event 08 goes out only for a completed video, whereas onVideoFinished always fires
            // and carries the flag.
            if (isReward) {
                ReportHelper.Builder playrewardedBuilder = new ReportHelper.Builder().setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(AliyunVideo.NAME)
                        .setDspVersion(AliyunVideo.VERSION);
                ReportHelper.getInstance().reportVideo(playrewardedBuilder);
            }

            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            //当做统一回调后再复原标志
            isReward = false;
        }

        @Override
        public void onErrorAd(int code, String message) {
            LogUtil.d(TAG, "Aliyun Video onErrorAd code-->" + code + "  msg-->" + message);
            mStatusCode = 4;
            // Code 13002 produces onPlayFailed and then onVideoFailed. Every other code produces
            // only onVideoFailed, and 5007 additionally arms the onResume replay.
            if (code == 13002) {
                if (null != mVideoEventListener) {
                    mVideoEventListener.onPlayFailed(mOurBlockId);
                }
            }
            if (code == 5007) {
                needClose = true;
            }
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + code + "   message:" + message);
            }

        }
    }
}
