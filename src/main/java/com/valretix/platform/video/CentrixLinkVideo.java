/*
 * Adapts the shared Centrixlink SDK instance to the platform's preload, show and status-code
 * contract. preload stores the caller's listener and activity and sends report "03". On its first
 * run it also starts the SDK and registers the inner listener; later runs only re-read
 * playability. The inner listener's callbacks come from the SDK: they move mStatusCode, send
 * reports tagged with the block id last given to show, and pass each event on to the
 * VideoEventListener. show plays an ad only while the status is 2, and onDestroy unregisters the
 * listener and resets the status, so the next preload starts over.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.CentrixlinkVideoADListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

import java.util.Map;

public class CentrixLinkVideo extends BaseVideoPlatform{

    private static final String TAG = "ValretixAds_CentrixLinkVideo";

    public static final String CLASS_NAME = "com.centrixlink.SDK.Centrixlink";

    public static final String NAME = "CentrixLink";

    public static final String VERSION = "2.5.2";

    /**
     * Set from Centrixlink.sharedInstance() by the first preload and cleared by onDestroy; both
     * show and the close callback read it.
     */
    private Centrixlink mCentrixlink;

    private Activity mActivity;

    private Context mContext;

    /**
     * Value returned by getStatusCode: 0 before any preload or after onDestroy, 1 when a repeat
     * preload finds no playable ad, 2 when an ad can be played, 3 after an ad shows or when none
     * is playable, 4 after a failed show.
     */
    private int mStatusCode = 0;

    private VideoEventListener mVideoEventListener;

    private CentrixLinkListener mCentrixLinkListener;
    
    /**
     * Block id used in reports and listener calls; only a non-empty id passed to show replaces it,
     * so callbacks before the first show, such as the ready signal, carry the initial value.
     */
    private String mOurBlockId = "";
    
    /**
     * Set by show and read only by the debug log in centrixLinkVideoADDidShow, which prints the
     * milliseconds between the show call and the ad appearing.
     */
    private long startTime;

    /**
     * Receives the SDK's ad events; the first preload creates one instance and registers it on the
     * shared SDK instance until onDestroy removes it.
     */
    private class CentrixLinkListener implements CentrixlinkVideoADListener {

        public void centrixLinkAdPlayability(boolean isPlayable) {
            LogUtil.d(TAG, "centrixLinkHasPreloadAD-->" + isPlayable);
            // A playable ad sets status 2, so the next show will play it, then sends report "04"
            // without a block id; an unplayable ad sets 3, which makes show do nothing.
            if (isPlayable) {
                mStatusCode = 2;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
                
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            } else {
                mStatusCode = 3;
            }
        }

        public void centrixLinkVideoADAction(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADAction-->");
            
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

        public void centrixLinkVideoADClose(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADClose-->");
            
            // After close the status follows the SDK's current playability, so the next show plays
            // only if isAdPlayable returns true here.
            if (mCentrixlink.isAdPlayable()) {
                mStatusCode = 2;
            } else {
                mStatusCode = 3;
            }
            
            // The SDK's playFinished entry decides both whether report "08" is sent and the flag
            // passed to onVideoFinished; report "07" below is sent on every close.
            boolean isPlayVideoFinished = (Boolean) map.get("playFinished");
            if (isPlayVideoFinished) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }
            
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isPlayVideoFinished);
            }

        }

        public void centrixLinkVideoADDidShow(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADDidShow-->");
            LogUtil.d(TAG, "time------>" + (System.currentTimeMillis() - startTime));
            // Status 3 during playback makes any further show call a no-op until playability is
            // reported again.
            mStatusCode = 3;
            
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
        
        public void centrixLinkVideoADShowFail(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADShowFail-->" + map.get("error"));
            if (mVideoEventListener != null) {
                // The failure status 4 is written only when a listener is attached; with no
                // listener the previous status remains.
                mStatusCode = 4;
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        map.get("error") + "");
            }

        }

        public void centrixLinkVideoADWillShow(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADWillShow-->");

        }

    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * Removes this adapter's listener from the shared instance and clears its debug callback. The
     * started flag and status go too, so a later preload starts the SDK and registers again.
     */
    public void onDestroy() {
        Centrixlink centrixlink = Centrixlink.sharedInstance();
        if (mCentrixLinkListener != null) {
            centrixlink.removeEventListeners(mCentrixLinkListener);
            mCentrixlink = null;
            mStatusCode = 0;
        }
        centrixlink.setDebugCallBack(null);
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "CentrixLinkSDK getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appkey, String blockId, String appSecret,
            VideoEventListener videoEventListener) {
        try {
            // If the SDK class cannot be loaded, Class.forName throws, the exception is printed
            // and preload returns before any field is changed.
            if (Class.forName(CLASS_NAME) == null) {
                LogUtil.e(TAG, "CentrixLinkSDK is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "CentrixLinkSDK preload: " + "activity-->" + activity
                + " appkey-->" + appkey + " blockid-->" + blockId);
        mVideoEventListener = videoEventListener;
        mActivity = activity;
        // The application context is taken from the first activity only; later preloads keep it.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        
        // Report "03" is sent on every preload, before the branch that either starts the SDK or
        // re-checks playability.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        
        // mCentrixlink also serves as the started flag, so startWithAppID and addEventListeners
        // run once until onDestroy.
        if (mCentrixlink == null) {
            mCentrixlink = Centrixlink.sharedInstance();
            mCentrixLinkListener = new CentrixLinkListener();
            // The status stays 0 after this first start until the SDK calls
            // centrixLinkAdPlayability.
            mCentrixlink.startWithAppID(mActivity, appkey, appSecret);
            mCentrixlink.addEventListeners(mCentrixLinkListener);
        } else {
            // A repeat preload sets 2 if an ad can play now and otherwise 1, unlike the 3 that the
            // playability callback sets for the same case.
            if (mCentrixlink.isAdPlayable()) {
                mStatusCode = 2;
            } else {
                mStatusCode = 1;
            }
        }
    }

    @Override
    public void show(Activity activity, String thirdBlockId, String ourBlockId) {
        LogUtil.i(TAG, "CentrixLinkSDK show: " + ourBlockId);
        startTime = System.currentTimeMillis();
        // A null or empty ourBlockId keeps the previous id, so reports carry the last non-empty
        // one.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // Any status other than 2 makes show return with no report, no play and no listener call.
        if (mStatusCode == 2) {
            
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            // The instance is null after onDestroy, in which case the listener gets onPlayFailed
            // instead of a play.
            if (mCentrixlink != null) {
                mCentrixlink.playAD(mActivity);
            } else {
                if (mVideoEventListener != null) {
                    mVideoEventListener.onPlayFailed(mOurBlockId);
                }

            }
        }
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }
    
    @Override
    public String[] requiredPermission() {
        // This platform declares no extra Android permissions.
        return new String[0];
    }

}
