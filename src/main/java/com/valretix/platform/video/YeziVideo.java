/*
 * Adapts the ADSDK video SDK to the BaseVideoPlatform contract. preload initializes the SDK once
 * with a single event listener and the app and slot ids from that call. It then either records an
 * already-cached ad as status 2 or starts a load. show plays only while the status is 2 and
 * otherwise returns silently. The inner listener updates mStatusCode, sends report codes and
 * forwards events to the VideoEventListener. The isReward flag is set when playback completes and
 * is consumed and reset when the landing page or the video closes.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.afk.client.ads.ADSDK;
import com.afk.client.ads.AYAdParams;
import com.afk.client.ads.AdEventListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * 椰子视频平台
 *
 */

public class YeziVideo extends BaseVideoPlatform {

    public static final String NAME = "Yezi";
    public static final String CLASS_NAME = "com.afk.client.ads.ADSDK";
    public static final String VERSION = "3.4.6";

    private static final String TAG = "ValretixAds_YeziVideo";
    // 0：初始化 1：开始预加载 2：预加载完成 3：已显示 4：失败
    private int mStatusCode = 0;
    private VideoEventListener mVideoEventListener;
    private Activity mActivity;
    private Context mContext;
    private YeziAdEventListener mListener;
    /**
     * Replaced only by non-empty ids passed to show, so the last non-empty id stays in use.
     */
    private String mOurBlockId = "";
    /**
     * While true, onVideoStart sends nothing. It is reset after each finish callback.
     */
    private boolean isReward = false;
    private String mBlockId;


    @Override
    public void preload(Activity activity, final String appid, final String blockId, String appSecret, VideoEventListener videoEventListener) {
        // Class.forName throws when the SDK class cannot be loaded, and the catch then ends
        // preload before any state is stored.
        try {
            if (Class.forName(CLASS_NAME)== null) {
                throw new RuntimeException("Yezi is not exist!");
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "Yezi preload: " + activity + " " + appid + " " + blockId + " " + appSecret);
        // Each call replaces the listener and the activity, even with null, and takes the context
        // from the new activity.
        mVideoEventListener = videoEventListener;
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mBlockId = blockId;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set on every preload, before the cache check that may raise it to 2.
                mStatusCode = 1;
                // The SDK is initialized only once. The appid and blockId from that first call
                // stay in the params, and later calls' ids are not applied.
                if (mListener == null){
                    ADSDK.getInstance().setDebug(false).setLogSwitch(true);
                    mListener = new YeziAdEventListener();
                    // 创建广告位传参对象
                    AYAdParams adParams = new AYAdParams();
                    // 配置应用ID、广告位ID和AdEventListener
                    adParams.setLogSwitch(true).setCloseShow(false).setmAppId(appid).setmAdSlotId(blockId).setAdEventListener(mListener);
                    // 初始化
                    ADSDK.getInstance().init(mActivity,adParams);
                }
                // 先获取当前缓存状态
                int adStatus = ADSDK.getInstance().getAdStatus(mActivity);
                // An SDK status of 2 sets the ready status directly, with no load, no report and
                // no onVideoReady. Any other value starts a load, and its result arrives through
                // onVideoCached.
                if(adStatus == 2){
                    mStatusCode = 2;
                }else{
                    // 加载
                    ADSDK.getInstance().load(mActivity);
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        LogUtil.d(TAG, "Yezi show-->" + ourBlockId);
        // A null or empty id keeps the previous one.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // In any other status, show does nothing and no onPlayFailed is sent.
        if (mStatusCode == 2) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14")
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
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * This and the two lifecycle methods below pass through to the SDK with the activity from the
     * last preload.
     */
    public void onDestroy() {
        ADSDK.getInstance().release(mActivity);
    }

    public void onPause() {
        ADSDK.getInstance().onPause(mActivity);
    }

    public void onResume() {
        ADSDK.getInstance().onResume(mActivity);
    }

    @Override
    public String[] requiredPermission() {
        // Empty: this platform declares no permissions.
        return new String[]{
        };
    }

    private class YeziAdEventListener implements AdEventListener{

        public void onNetRequestError(String error) {
            LogUtil.d(TAG, "Yezi onNetRequestError-->"+error);
            // A request error sets the failure status and reports a load failure, not a play
            // failure.
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, error);
            }
        }

        public void onAdExist(boolean isAdExist, long costTime) {
            LogUtil.d(TAG, "Yezi onAdExist isAdExist-->" + isAdExist + " code-->" + costTime);
            // Sent whether isAdExist is true or false. costTime appears only in the log.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("03")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        }

        public void onVideoCached(boolean isSuccess) {
            if(isSuccess){
                LogUtil.d(TAG, "Yezi video cache sucess");
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);

                // Status 2 is set only when a listener exists. Without one, the status stays 1 and
                // show will not play.
                if (mVideoEventListener != null) {
                    mStatusCode = 2;
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            }else{
                // A failed cache sets the failure status but sends no listener callback.
                mStatusCode = 4;
            }
        }

        public void onVideoError(String error) {
            LogUtil.d(TAG, "Yezi onVideoError-->"+error);
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }

        public void onVideoStart() {
            LogUtil.d(TAG, "Yezi onVideoStart-->");
            if(!isReward){
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("05")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);

                if (mVideoEventListener != null) {
                    // Status 3 is set only when a listener exists.
                    mStatusCode = 3;
                    mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                }
            }
        }

        public void onLandingPageClose(boolean isLandingCompleted) {
            LogUtil.d(TAG, "Yezi onLandingPageClose-->"+isLandingCompleted);

            if(isReward){
                // Sent only after a completion has set isReward.
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }

            // Reset whether or not a listener exists, so the next video starts unrewarded.
            isReward=false;
        }

        public void onVideoCompletion(boolean isPlayCompleted) {
            LogUtil.d(TAG, "Yezi onVideoCompletion-->"+isPlayCompleted);
            // A true argument (played to the end) marks the reward; "07" is reported either way.
            if(isPlayCompleted){
                isReward = true;
            }

            ReportHelper.Builder builder2 = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder2);
        }

        public void onVideoClose(int progress) {
            LogUtil.d(TAG, "Yezi onVideoClose-->" + progress);
            // The flag set by a completion carries into the finish, so completion then close
            // reports "07" and "08".
            onLandingPageClose(false);
        }

        public void onDownloadStart() {
            // Only logged.
            LogUtil.d(TAG, "Yezi onDownloadStart");
        }
    }
}
