/*
 * Adapts Chartboost's static SDK API to the platform's preload, show and status-code contract,
 * using the location "Default" for every rewarded video. The first preload that has an activity
 * runs SDK setup on the UI thread, installing the inner delegate and caching a video; later
 * preloads either mark the video ready or cache again. The delegate's callbacks update the shared
 * statusCode, send reports tagged with the block id from show, and forward events to the
 * VideoEventListener. isReward carries completion from didCompleteRewardedVideo to
 * didDismissRewardedVideo. show also runs on the UI thread and plays only when Chartboost has a
 * cached video.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

public class ChartboostVideo extends BaseVideoPlatform {


    private Activity mActivity;

    private Context mContext;

    private static final String TAG = "ValretixAds_Chartboost";

    public static final String CLASS_NAME = "com.chartboost.sdk.Chartboost";

    public static final String NAME = "Chartboost";
    
    public static final String VERSION = "6.5.1";

    /**
     * Static, so every instance of this class shares one status: 0 until setup runs, 1 while
     * caching, 2 once cached, 3 after display, 4 after a load or show failure.
     */
    public static int statusCode = 0;

    private String mBlockId;
    
    private String mOurBlockId = "";

    private VideoEventListener mVideoEventListener;

    /**
     * Set by didCompleteRewardedVideo and read on dismiss; it is cleared after a dismiss only when
     * a listener is attached, and by any load failure.
     */
    public boolean isReward = false;

    /**
     * Created inside the UI-thread setup Runnable, so it stays null until that Runnable has run;
     * preload uses it to choose between first setup and re-caching.
     */
    private ChartboostSDKDeletege mDeletege;

    @Override
    public void preload(final Activity activity, final String appkey, String blockId, final String appSecret,
            VideoEventListener videoEventListener) {
        try {
            if (Class.forName(CLASS_NAME) == null) {
                LogUtil.e(TAG, "Chartboost is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // An empty appkey or a null listener ends preload before any field, report or SDK call.
        if (TextUtils.isEmpty(appkey)) {
            LogUtil.e(TAG, "appkey not be null");
            return;
        }
        if (videoEventListener == null) {
            LogUtil.e(TAG, "videoEventListener not be null");
            return;
        }
        this.mVideoEventListener = videoEventListener;
        // With a null activity only the listener is stored; setup and caching are skipped.
        if (activity != null) {
            mActivity = activity;
            if (mContext == null) {
                mContext = mActivity.getApplicationContext();
            }
            if (!TextUtils.isEmpty(blockId)) {
                mBlockId = blockId;
            }
            LogUtil.i(TAG, "Chartboost preload: " + activity + " " + appkey + " " + blockId);

            // First setup is posted to the UI thread, so statusCode and mDeletege are still
            // unchanged when preload returns.
            if (mDeletege == null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        LogUtil.i(TAG, "appkey-->" + appkey);
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("03")
                                .setDspId(NAME)
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);
                        
                        Chartboost.startWithAppId(mActivity, appkey, appSecret);


                        // With Chartboost's activity callbacks turned off, the lifecycle methods
                        // below pass lifecycle events to Chartboost using the stored activity.
                        Chartboost.setActivityCallbacks(false);

                        mDeletege = new ChartboostSDKDeletege();

                        // The delegate is installed before caching starts, so the cache success or
                        // failure from this first request reaches it.
                        Chartboost.setDelegate(mDeletege);

                        Chartboost.onCreate(mActivity);

                        Chartboost.onStart(mActivity);

                        Chartboost.cacheRewardedVideo("Default");

                        // Status becomes 1 when this Runnable runs, not when preload returns.
                        statusCode = 1;
                    }
                });
            } else {
                // On a later preload, a cached video sets status 2 without a report or listener
                // call; otherwise report "03" is sent, the status becomes 1 and caching is
                // requested again.
                if (!Chartboost.hasRewardedVideo("Default")) {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("03")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);
                    statusCode = 1;
                    Chartboost.cacheRewardedVideo("Default");
                } else {
                    statusCode = 2;
                }
            }
        }
    }

    @Override
    public void show(Activity activity, String unused, final String ourBlockId) {
        LogUtil.i(TAG, "Chartboost show: " + activity + " " + unused + " "
                + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // The show activity replaces the stored one, so the lifecycle methods use it from now on.
        mActivity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Availability is checked with Chartboost on the UI thread, not through
                // statusCode, so show can play a video whatever the status is.
                if (Chartboost.hasRewardedVideo("Default")) {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("14")
                            .setBlockId(mOurBlockId)
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);
                    Chartboost.showRewardedVideo("Default");
                } else {
                    if (mVideoEventListener != null) {
                        // Status 4 is set only when a listener exists.
                        mVideoEventListener.onPlayFailed(mOurBlockId);
                        statusCode = 4;
                    }
                }
            }
        });
    }

    /**
     * Turns Chartboost's rewarded-video callbacks into reports, status changes and listener calls;
     * the location argument is ignored.
     */
    private class ChartboostSDKDeletege extends ChartboostDelegate {
        private static final String TAG = "ChartboostBeanDeletege";

        @Override
        public void didInitialize() {
            super.didInitialize();
            LogUtil.d(TAG, "Chartboost SDK is initialized and ready!");
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            super.didCacheRewardedVideo(location);
            LogUtil.d(TAG, "didCacheRewardedVideo");

            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("04")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            
            // Status 2 and onVideoReady follow every cached video, including re-caches requested
            // by later preloads; report "04" above carries no block id.
            statusCode = 2;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mOurBlockId);
            }
        }

        @Override
        public void didClickRewardedVideo(String location) {
            super.didClickRewardedVideo(location);
            LogUtil.d(TAG, "didClickRewardedVideo");
            
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            super.didDisplayRewardedVideo(location);
            LogUtil.d(TAG, "didDisplayRewardedVideo");
            // Status 3 stays after dismiss until a new cache, a preload or a failure changes it.
            statusCode = 3;
            
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            super.didDismissRewardedVideo(location);
            LogUtil.d(TAG, "didDismissRewardedVideo");
            // The finish report is sent only after a completed view, the close report after every
            // view. A view dismissed before completion tells the listener false.
            if (isReward) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }

            ReportHelper.Builder builder1 = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder1);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
                isReward = false;
            }
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            super.didCompleteRewardedVideo(location, reward);
            LogUtil.d(TAG, "didCompleteRewardedVideo");
            // Only records completion; the reports and the listener's finish call wait for the
            // dismiss callback.
            isReward = true;
        }

        @Override
        public void didFailToLoadRewardedVideo(String location,
                                               CBError.CBImpressionError error) {
            super.didFailToLoadRewardedVideo(location, error);
            LogUtil.d(TAG, "didFailToLoadRewardedVideo");
            LogUtil.d(TAG, "error-->" + error.toString());
            // A load failure clears isReward and sets 4 whether or not a listener is attached,
            // unlike the failure branch in show.
            isReward = false;
            statusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId,
                        ValretixAdsError.INTERNAL_ERROR, error.toString());
            }

        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            LogUtil.d(TAG, "shouldDisplayRewardedVideo");
            // Returns the base class's decision, so whether to display is left to Chartboost; only
            // the log line is added.
            return super.shouldDisplayRewardedVideo(location);
        }

    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "Chartboost getStatusCode: " + statusCode);
        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    public void onDestory() {
        // These lifecycle methods use the activity last stored by preload or show, which is null
        // before either has run.
        Chartboost.onDestroy(mActivity);
    }

    public void onPause() {
        Chartboost.onPause(mActivity);
    }

    public void onResume() {
        Chartboost.onResume(mActivity);
    }

    public void onStart() {
        Chartboost.onStart(mActivity);
    }

    public void onStop() {
        Chartboost.onStop(mActivity);
    }

    @Override
    public String[] requiredPermission() {
        // Permissions this platform needs, returned to the caller as Android permission names.
        return new String[]{
                "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
    }
}
