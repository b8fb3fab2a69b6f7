/*
 * Adapts the Tapjoy SDK to the BaseVideoPlatform contract for rewarded video. The first preload
 * creates one placement and connects, and a successful connect requests its content. Later
 * preloads only request content again on the existing placement. Placement and video callbacks
 * update the static statusCode, send report codes through ReportHelper and forward events to the
 * stored VideoEventListener. The isReward flag links the video-complete callback to the later
 * dismiss callback. show reads directPlayPlacement without a null check, so preload must have
 * created the placement first.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ThreadPoolExecutorManager;
import com.valretix.listener.VideoEventListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

/**
 * Tapjoy视频平台
 *
 */
public class TapjoyVideo extends BaseVideoPlatform {

    public static final String NAME = "Tapjoy";
    public static final String CLASS_NAME = "com.tapjoy.Tapjoy";
    public static final String VERSION = "11.11.0";
    /**
     * Static, so every TapjoyVideo instance shares it. It is set to 2 on content ready, 1 on
     * content show, 3 on video start and 4 on any failure, and getStatusCode returns it unchanged.
     */
    public static int statusCode;

    private static final String TAG = "ValretixAds_TapjoyVideo";
    /**
     * Created once by the first preload and set back to null by a connect failure, which makes the
     * next preload connect again.
     */
    private TJPlacement directPlayPlacement;
    private Activity mActivity;
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    private String mBlockId;
    /**
     * Stays empty until show runs, so callbacks that fire after preload but before show pass "" to
     * the listener and to reports.
     */
    private String mOurBlockId = "";
    /**
     * Cleared when content is shown and set true when the video completes. It is read and cleared
     * on dismiss.
     */
    public boolean isReward = false;

    @Override
    public void preload(Activity activity, final String appKey, String blockId, String appSecret, VideoEventListener videoEventListener) {
        LogUtil.i(TAG, "TapjoyVideo preload:");
        // Class.forName throws when the SDK class cannot be loaded, and the catch then ends
        // preload before any state is stored.
        try {
                if (Class.forName(CLASS_NAME)== null) {
                    LogUtil.e(TAG,"Tapjoy is not exist!");
                }
        } catch(Exception ex) {
            ex.printStackTrace();
            return;
        }
        // A null argument keeps the listener from an earlier call rather than clearing it.
        if(videoEventListener != null) {
            mVideoEventListener = videoEventListener;
        }

        if(activity != null) {
            mActivity = activity;
        }

        // Set only once, from the first activity seen, so later preloads with another activity
        // keep the first application context.
        if(mContext == null) {
            mContext = mActivity.getApplicationContext();
        }

        mBlockId = blockId;

        // Sent on every preload call, with no block id, before the UI-thread work below has run.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // Placement creation, connect and requestContent all run on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check separates the first preload, or the first after a connect
                // failure, from a plain reload of existing content.
                if (directPlayPlacement == null) {
                    Hashtable<String, Object> connectFlags = new Hashtable<>();
                    connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

                    // Create the reward video placement before connecting
                    Tapjoy.onActivityStart(mActivity);
                    // One listener gets the content lifecycle callbacks and the other gets the
                    // video playback callbacks. Both read and write this outer instance's fields.
                    TJPlacementImplListener directPlayListener = new TJPlacementImplListener();
                    TJPlacementImplVideoListener videoListener = new TJPlacementImplVideoListener();
                    directPlayPlacement = new TJPlacement(mContext,
                            "Reward_VideoAd", directPlayListener);
                    directPlayPlacement.setVideoListener(videoListener);

                    // Connect to the Tapjoy server; content is requested once connected
                    Tapjoy.connect(mActivity, appKey, connectFlags, new TJConnectListener() {
                        @Override
                        public void onConnectFailure() {
                            TapjoyVideo.this.onConnectFailure();
                        }

                        @Override
                        public void onConnectSuccess() {
                            TapjoyVideo.this.onConnectSuccess(mActivity);
                        }
                    });
                    // Called after connect has started, while the connect flags passed above
                    // enable logging.
                    Tapjoy.setDebugEnabled(false);
                } else {
                    // With a placement already present there is no reconnect; content is simply
                    // requested again.
                    directPlayPlacement.requestContent();
                }
            }
        });
    }

    /**
     * Runs only after connect succeeds and requests content; preload has already reported "03".
     * mOurBlockId is still empty here if show has not run yet.
     */
    protected void onConnectSuccess(Context activity) {
        LogUtil.d(TAG, "ourblock-->"+mOurBlockId);
        if (directPlayPlacement == null) {
            return;
        }

        // The request result arrives through the placement listener, as onContentReady or
        // onRequestFailure.
        directPlayPlacement.requestContent();
    }

    /**
     * A failure sets the shared status to 4 and tells the listener. The placement is dropped, so
     * the next preload connects again.
     */
    protected void onConnectFailure() {
        LogUtil.d(TAG, "Tapjoy onConnectFailure");
        statusCode = 4;
        directPlayPlacement = null;
        if (mVideoEventListener != null) {
            mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "connect failure");
        }
    }

    @Override
    public void show(Activity activity, String blockId, final String ourBlockId) {
        LogUtil.i(TAG, "Tapjoy show: " + activity + " " + blockId + " " + ourBlockId);
        // The ids are stored before any async work, because the callbacks that fire during
        // playback read mOurBlockId.
        mActivity = activity;
        mBlockId = blockId;
        mOurBlockId = ourBlockId;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The interval logged below covers only the hand-off to the executor, because the
                // availability checks run later on another thread.
                long startTime=System.currentTimeMillis();
                LogUtil.d(TAG, "Tapjoy show startTime-->"+startTime);
                // The content checks and showContent run on the video executor thread, not on the
                // UI thread.
                ThreadPoolExecutorManager.getInstance().getVideoExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!directPlayPlacement.isContentAvailable()) {
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onPlayFailed(ourBlockId);
                                // The failure status is set only when a listener exists. Without
                                // one, the status keeps its previous value.
                                statusCode = 4;
                            }
                            return;
                        }

                        // Content available but not yet ready: nothing is shown and onPlayFailed
                        // is sent.
                        if (directPlayPlacement.isContentReady()) {
                            // The report is sent before showContent, so it is recorded even if the
                            // show produces no further callbacks.
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("14")
                                    .setBlockId(mOurBlockId)
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(builder);
                            directPlayPlacement.showContent();

                        } else if (mVideoEventListener != null) {
                            mVideoEventListener.onPlayFailed(ourBlockId);
                        }
                    }
                });

                long endTime=System.currentTimeMillis();
                LogUtil.d(TAG, "Tapjoy show endTime-->"+endTime);
                LogUtil.d(TAG, "show time interval-->"+(endTime-startTime));
            }
        });
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "TapjoyVideo getStatusCode: " + statusCode);
        return statusCode;
    }

    @Override
    public boolean dependOnGoogleService() {
        // Returns true for this platform without any check.
        return true;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    /**
     * 通知Tapjoy当前Activity已停止
     */
    public void onStop() {
        // Uses the activity from the most recent preload or show.
        Tapjoy.onActivityStop(mActivity);
    }

    @Override
    public String[] requiredPermission() {
        return new String[]{
                "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE"};
    }

    /**
     * Handles the content lifecycle. Ready sets status 2, show sets 1, and dismiss reports the
     * outcome and passes the reward result to the listener.
     */
    private class TJPlacementImplListener implements TJPlacementListener {

        private static final String TAG = "TJPlacementImplListener";

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            LogUtil.d(TAG, "Tapjoy onContentDismiss");

            // A completed video reports "08"; every dismiss then reports "07".
            if(isReward){
                ReportHelper.Builder builder2 = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder2);
            }

            // This code is sent on every dismiss, whether or not the video completed.
            ReportHelper.Builder builder3 = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder3);

            // isReward is cleared here only when a listener is set; onContentShow clears it for
            // the next show either way.
            if (mVideoEventListener != null) {
                // The reward flag is passed before it is reset. For example, complete then dismiss
                // gives true, while dismiss without completion gives false.
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
                isReward = false;
            }
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            LogUtil.d(TAG, "Tapjoy onContentReady");

            // Sent without a block id, unlike the reports sent after show.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("04")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            statusCode = 2;
            if (mVideoEventListener != null) {
                // The ready event can come from preload before show has set mOurBlockId, in which
                // case the id passed is empty.
                mVideoEventListener.onVideoReady(mOurBlockId);
            }

        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            LogUtil.d(TAG, "Tapjoy onContentShow");
            // Clears any reward left over from a dismiss that had no listener, so only a
            // completion during this showing can set it.
            isReward = false;
            statusCode = 1;
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement,
                                     TJError tjError) {
            LogUtil.d(TAG, "Tapjoy onRequestFailure");
            statusCode = 4;
            if (mVideoEventListener != null) {
                // The message joins the SDK error's code and text, for example "code:5
                // message:timeout".
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "code:" + tjError.code + "   message:" + tjError.message);
            }
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement,
                                      TJActionRequest tjActionRequest, String productId) {
            // Only logged; purchase requests are not acted on.
            LogUtil.d(TAG, "Tapjoy onPurchaseRequest");
        }

        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            // Only logged. Readiness is signalled by onContentReady, not by this callback.
            LogUtil.d(TAG, "Tapjoy onRequestSuccess");

        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement,
                                    TJActionRequest tjActionRequest, String itemId, int quantity) {
            // Only logged; the reward given to the listener comes from isReward instead.
            LogUtil.d(TAG, "Tapjoy onRewardRequest");
        }

    }

    /**
     * Handles playback events. Start reports and sets status 3, completion marks the reward, and
     * an error reports a play failure.
     */
    private class TJPlacementImplVideoListener implements TJPlacementVideoListener {

        /**
         * Uses the same log tag string as the content listener.
         */
        private static final String TAG = "TJPlacementImplListener";

        @Override
        public void onVideoStart(TJPlacement tjPlacement) {
            LogUtil.d(TAG, "Tapjoy onVideoStart");

            ReportHelper.Builder builder2 = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder2);
            // This overrides the 1 set by onContentShow once playback has actually begun.
            statusCode = 3;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId,NAME);
            }
        }

        @Override
        public void onVideoComplete(TJPlacement tjPlacement) {
            LogUtil.d(TAG, "Tapjoy onVideoComplete");
            // Read by onContentDismiss: only a completed video is rewarded.
            isReward = true;
        }

        @Override
        public void onVideoError(TJPlacement tjPlacement, String error) {
            LogUtil.d(TAG, "Tapjoy onVideoError-->" + error);
            statusCode = 4;
            if (mVideoEventListener != null) {
                // Reported as a play failure rather than a load failure, because content was
                // already shown.
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }

    }

}
