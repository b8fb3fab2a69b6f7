/*
 * Adapts the independent-video SDK to the platform's preload/show contract, reporting lifecycle
 * events through ReportHelper and passing them on to a VideoEventListener. preload must run first.
 * Its first call registers a DomobListener on the UI thread, and later calls either reuse a
 * finished cache or ask the SDK to check availability again. The inner listener's callbacks write
 * the shared fields mStatusCode, isCacheReady and isReward. show presents only after the
 * availability callback has set status 2, and onDestroy unregisters the listener so the next
 * preload starts over.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.pad.android_independent_video_sdk.IndependentVideoAvailableState;
import com.pad.android_independent_video_sdk.IndependentVideoListener;
import com.pad.android_independent_video_sdk.IndependentVideoManager;

/**
 * Domob视频广告对接类
 * 
 */
public class DomobVideo extends BaseVideoPlatform {
    private static final String TAG = "ValretixAds_DomobVideo";
    public static final String CLASS_NAME = "com.pad.android_independent_video_sdk.IndependentVideoManager";
    public static final String VERSION = "1.1.2";
    public static final String NAME = "Domob";

    /**
     * Status values this class sets: 0 before the first load, 1 when a load is started or
     * re-checked, 2 once the SDK reports a finished cache, 3 once a shown video closes, 4 when it
     * reports no video or still downloading. show() presents only at 2.
     */
    private int mStatusCode = 0;
    private Activity mActivity;
    private Context mContext;
    private DomobListener mDomobListener;
    /**
     * Set true only by the finished-cache availability callback, and cleared when a load starts,
     * when a video closes, and on the no-video or downloading states; a repeat preload uses it to
     * choose between setting status 2 at once and asking the SDK again.
     */
    private boolean isCacheReady;
    /**
     * Block id attached to every report and listener callback; it starts empty and show replaces
     * it only with a non-empty argument, so callbacks before the first show pass "" and later ones
     * keep the last id given.
     */
    private String mOurBlockId = "";
    private VideoEventListener mVideoEventListener;
    /**
     * Set by the complete-play callback and read on close to pick the finished flag and decide
     * whether event 08 is reported; both error callbacks and the close itself reset it, so one
     * playback's reward does not carry into the next.
     */
    private boolean isReward;

    /**
     * Unregisters the SDK listener and drops it with the status, so a later preload calls init
     * again and registers a new one.
     */
    public void onDestroy() {
        if (mDomobListener != null) {
            IndependentVideoManager.newInstance().removeIndependentVideoListener(mDomobListener);
            mDomobListener = null;
            mStatusCode = 0;
        }
    }

    @Override
    public void preload(Activity activity, final String appkey, String unused0, String unused1, VideoEventListener videoEventListener) {
        // Class.forName throws when the SDK is not on the classpath, so preload returns here
        // without touching any state.
        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                LogUtil.e(TAG, "Domob is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "Domob preload: " + activity + " " + appkey + " " + unused0 + " " + unused1);
        mVideoEventListener = videoEventListener;
        mActivity = activity;
        if (mContext == null) {
            mContext = mActivity.getApplicationContext();
        }
        // 广告请求
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03")
                .setDspId(NAME).setDspVersion(VERSION);
        // Event 03 is reported on every preload call, including repeat calls that only re-check
        // availability.
        ReportHelper.getInstance().reportVideo(builder);

        // 普通广告加载
        if (mDomobListener == null) {
            // Status is reset to 0 here and becomes 1 only when the posted runnable runs, so a
            // getStatusCode call in between reads 0.
            mStatusCode = 0;
            // Domob vedio ads requires the views to be on Main thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStatusCode = 1;
                    // mDomobListener is assigned inside this runnable rather than on the calling
                    // thread, so until the runnable runs, further preload calls also take the init
                    // branch.
                    IndependentVideoManager.newInstance().init(mActivity, appkey);
                    IndependentVideoManager.newInstance().disableShowAlert(mActivity, false);
                    mDomobListener = new DomobListener();
                    IndependentVideoManager.newInstance().addIndependentVideoListener(mDomobListener);
                }
            });
        } else {
            LogUtil.i(TAG, "Domob preload isCacheReady-->" + isCacheReady);
            // On a repeat preload, a cached video sets status 2 at once with no SDK call and no
            // onVideoReady; otherwise status drops to 1 and checkVideoAvailable leads to
            // videoVailable, which sets 2 or 4.
            if (isCacheReady) {
                mStatusCode = 2;
            } else {
                mStatusCode = 1;
                IndependentVideoManager.newInstance().checkVideoAvailable(mActivity);
            }
        }
    }

    @Override
    public void show(Activity activity, String unused0, String ourBlockId) {
        LogUtil.i(TAG, "DomobVideo show: " + activity);
        if(!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // 展示广告之前，判断广告是否加载成功
        if(mStatusCode == 2) {
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            IndependentVideoManager.newInstance().presentIndependentVideo(activity);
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

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    /**
     * Receives SDK callbacks and turns them into status changes, reports and VideoEventListener
     * calls, reading and writing the outer instance's fields directly.
     */
    private class DomobListener implements IndependentVideoListener {

        @Override
        public void videoDidStartLoad() {
            LogUtil.d(TAG, "Domob videoDidStartLoad");
            isCacheReady = false;
        }

        @Override
        public void videoDidFinishLoad(boolean success) {
            LogUtil.d(TAG, "Domob videoDidFinishLoad-->" + success);
            // A successful finish only notifies the listener and leaves mStatusCode alone, so
            // whether show presents depends on videoVailable, not on this callback.
            if(success) {
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            }
        }

        @Override
        public void videoDidLoadError(String errorMsg) {
            LogUtil.d(TAG, "Domob videoPlayError-->" + errorMsg);
            isReward = false;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, errorMsg);
            }
        }

        @Override
        public void videoDidClosed() {
            LogUtil.d(TAG, "Domob videoDidClosed");
            // The shown video is used up, so the next preload checks availability again.
            isCacheReady = false;
            mStatusCode = 3;
            // Both report 08 and the reward flag passed to onVideoFinished come from isReward,
            // which videoCompletePlay sets earlier in the same playback; clearing it afterwards
            // makes the next playback start from false.
            if (isReward) {
                // 广告确认有效的事件
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            isReward = false;
        }

        @Override
        public void videoCompletePlay() {
            LogUtil.d(TAG, "Domob videoCompletePlay");
            // Marks the playback as rewarded; the listener learns of the reward only when the
            // video closes.
            isReward = true;
            // 广告播放完成
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        }

        @Override
        public void videoPlayError(String error) {
            LogUtil.e(TAG, "Domob videoPlayError-->" + error);
            isReward = false;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }

        @Override
        public void videoWillPresent() {
            LogUtil.d(TAG, "Domob videoWillPresent");
            // 广告播放开始
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        @Override
        public void videoVailable(IndependentVideoAvailableState state) {
            // Only these three states change status, and any other state leaves mStatusCode and
            // isCacheReady as they were; report 04 fires only for the finished-cache state.
            switch (state){
                case VideoStateFinishedCache:
                    LogUtil.d(TAG, "Domob VideoStateFinishedCache");
                    isCacheReady = true;
                    mStatusCode = 2;
                    // 新广告请求成功的事件
                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04")
                            .setDspId(NAME).setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);
                    break;
                case VideoStateNoExist:
                    LogUtil.d(TAG, "Domob VideoStateNoExist");
                    isCacheReady = false;
                    mStatusCode = 4;
                    break;
                case VideoStateDownloading:
                    LogUtil.d(TAG, "Domob VideoStateDownloading");
                    isCacheReady = false;
                    mStatusCode = 4;
                    break;
                default:
                    break;
            }
        }
    };
}
