/*
 * Adapts the Lenovo store video SDK to BaseVideoPlatform. The first preload initializes the SDK
 * once per process through the static ValretixAdsConfig.lenovoStatus flag, then builds a
 * VideoAdvert bound to LenovoListener and loads it; later preloads reload only when the status is
 * not 1. show reports and plays on the UI thread and sets status 3, while the listener sets 2 on
 * request success and 4 on failure. The whole playback outcome is delivered in onVideoDismiss,
 * which sends start and finish together.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lestore.ad.sdk.LestoreAD;
import com.lestore.ad.sdk.VideoAdvert;
import com.lestore.ad.sdk.listener.VideoAdvertListener;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * 联想乐商店
 */

public class LenovoAdVideo extends BaseVideoPlatform {

    public static final String NAME = "LenovoAd";
    public static final String VERSION = "3.3";
    public static final String CLASS_NAME = "com.lestore.ad.sdk.VideoAdvert";//判断联想SDK是否存在
    private static final String TAG = "ValretixAds_LenovoVideo";
    private Activity mActivity;
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    private VideoAdvert mVideoAdvert;
    private LenovoListener mLenovoListener;
    /**
     * Written by preload, show's runnable and the listener callbacks; the 1 set by preload blocks
     * a reload until a request callback changes it.
     */
    private int mStatusCode = 0;
    private String mOurBlockId = "";
    /**
     * Set by onVideoShowSuccess and cleared by dismissal or by a failed request.
     */
    private boolean isReward;
    private String mAppKey;

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG,"LenovoVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * Only destroys the advert; mVideoAdvert and mLenovoListener keep their references.
     */
    public void onDestroy() {
        if (mVideoAdvert != null) {
            mVideoAdvert.destroy();
        }
    }

    @Override
    public void preload(final Activity activity, final String appKey, String tpId, String appSecret, VideoEventListener listener) {
        //未集成此SDK时直接返回
        try{
            if (Class.forName(CLASS_NAME) == null){
                LogUtil.e(TAG,"Lenovo is not exist!");
                throw new RuntimeException("Lenovo is not exist!");
            }
        }catch(Exception e){
            e.printStackTrace();
            return;
        }

        LogUtil.i(TAG,"Lenovo preload: " + activity + " " + appKey + " " + tpId + " " + appSecret);

        if (activity == null) {
            return;
        }
        // The application context is captured once, from the first non-null activity, and reused
        // for SDK init.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        mVideoEventListener = listener;
        mActivity = activity;
        mAppKey = appKey;

        // mLenovoListener marks that the advert was built; it is assigned inside the posted
        // runnable, so it stays null until that runnable runs.
        if (mLenovoListener == null) {
            // The static flag keeps LestoreAD.init to one call per process, even across several
            // instances.
            if (!ValretixAdsConfig.lenovoStatus) {
                ValretixAdsConfig.lenovoStatus = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LestoreAD.init(mContext);
                    }
                });
            }
            //第一次加载时需要注册监听对象
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLenovoListener = new LenovoListener();
                    mVideoAdvert = new VideoAdvert(mActivity, mAppKey, mLenovoListener);
                    mVideoAdvert.loadVideoAd();
                }
            });
            // Set on the calling thread right after posting, possibly before the load has started.
            mStatusCode = 1;

            ReportHelper.Builder builder = new ReportHelper.Builder();
            builder.setEventType("03")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);

            ReportHelper.getInstance().reportVideo(builder);
        } else if (mStatusCode != 1 && mVideoAdvert != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoAdvert.loadVideoAd();
                }
            });
        }

    }

    @Override
    public void show(final Activity activity,  String thirdBlockId, String ourBlockId) {
        LogUtil.i(TAG,"LenovoVideo show: " + activity);
        if(!TextUtils.isEmpty(ourBlockId)){
            mOurBlockId = ourBlockId;
        }

        // show does not check mStatusCode; it needs only the activity stored by preload.
        if (mActivity != null) {
            ReportHelper.Builder builder = new ReportHelper.Builder();
            builder.setEventType("14")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVideoAdvert != null) {
                        mVideoAdvert.showVideoAd();
                    }
                    // Status becomes 3 inside the runnable even when no advert exists.
                    mStatusCode = 3;
                }
            });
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

    private class LenovoListener implements VideoAdvertListener {

        public void onVideoRequestSuccess() {
            LogUtil.d(TAG,"onVideoRequestSuccess");
            mStatusCode = 2;

            ReportHelper.Builder builder = new ReportHelper.Builder();
            builder.setEventType("04")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);

            ReportHelper.getInstance().reportVideo(builder);
        }

        public void onVideoRequestFailed(String msg) {
            LogUtil.d(TAG,"onVideoRequestFailed-->" + msg);
            // Status 4 lets the next preload issue a new load; the reward flag is cleared as well.
            mStatusCode = 4;

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, msg);
            }
            isReward = false;
        }

        public void onVideoShowSuccess() {
            LogUtil.d(TAG,"onVideoShowSuccess");
            isReward = true;
        }

        /**
         * Dismissal carries the whole outcome: it reports "05", then "08" for a show that
         * succeeded, then "07", and calls onVideoStarted immediately followed by onVideoFinished
         * with the reward flag.
         */
        public void onVideoDismiss() {
            LogUtil.d(TAG,"onVideoDismiss");

            ReportHelper.Builder builder = new ReportHelper.Builder();
            builder.setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);

            ReportHelper.getInstance().reportVideo(builder);
            if (isReward){
                ReportHelper.Builder builder2 = new ReportHelper.Builder();
                builder2.setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);

                ReportHelper.getInstance().reportVideo(builder2);
            }
            ReportHelper.Builder builder3 = new ReportHelper.Builder();
            builder3.setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);

            ReportHelper.getInstance().reportVideo(builder3);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId,NAME);
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            isReward = false;
        }
    }
}
