/*
 * Wraps interstitials from the NGA SDK behind BasePlatform, with SDK initialisation shared by all
 * instances through static flags. preload records the app key, block id and activity. It then
 * loads at once if init has succeeded, or queues the instance in sWaiting and starts init if none
 * is running, and the init callback loads each queued instance. Each load registers an
 * AliyunListener, which stores the ready NGAInsertController, sets mStatusCode and reports each
 * lifecycle step to ReportHelper and the event listener. show plays the stored controller, and
 * onCloseAd or onDestory discards it, so the next show needs a new load.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAdController;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

import java.util.LinkedHashSet;
import java.util.Set;

public class AliyunInterstitial extends BasePlatform {

    public static final String VERSION = "2.0.7";
    public static final String NAME = "Aliyun";
    public static final String CLASS_NAME = "cn.sirius.nga.NGASDK";
    private static final String TAG = "ValretixAds_AliyunInterstitial";
    /**
     * isIniting stops a second init from starting while one runs; isInit stays true after a
     * success, so later preloads load directly. Both are static and shared by all instances.
     */
    private static boolean isIniting = false;
    private static boolean isInit = false;
    /** The instances that preloaded while init was running; each loads once init succeeds. */
    private static final Set<AliyunInterstitial> sWaiting = new LinkedHashSet<>();
    private Activity mActivity;
    private Context mContext;
    private String mAppkey;
    private String mBlockId;
    /**
     * Set to 1 when a load starts directly, 0 while queued for init, 2 on ready, 3 on close, and 4
     * on a load error or an empty app key; getStatusCode returns it whatever block id is passed.
     */
    private int mStatusCode = 0;
    private AliyunInterstitial.AliyunListener mAdListener;
    /**
     * Non-null only between onReadyAd and onCloseAd or onDestory; show does nothing while it is
     * null.
     */
    private NGAInsertController mController;
    private String mOurBlockId = "";
    private InterstitialAdEventListener mInterstitialAdEventListener;
    /**
     * Becomes true on the first onShowAd and is never reset, so from then on clicks are reported
     * for every later ad of this instance.
     */
    private boolean shown = false;

    /**
     * Cancels and closes a ready or showing ad and drops the controller, so show does nothing
     * until a new load readies one; mStatusCode is left as it was.
     */
    public void onDestory() {
        if (mController != null) {
            mController.cancelAd();
            mController.closeAd();
            mController = null;
        }
    }

    @Override
    public void preload(final Activity activity, final String appKey, String blockId,
            String appSecret, String ourBlockId, InterstitialAdEventListener listener) {
        LogUtil.i(TAG, "Aliyun preload: " + appKey + " " + ourBlockId);
        Class<?> classz = null;
        try {
            classz = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (null == classz) {
            return;
        }

        // A null listener keeps the one from an earlier preload rather than clearing it.
        if (null != listener) {
            mInterstitialAdEventListener = listener;
        }
        // A null activity ends the call here with no status change, although a non-null listener
        // has already been stored.
        if (activity == null) {
            return;
        }

        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        // Init and every load run on the activity of the latest preload, so a finished one is not
        // reused.
        mActivity = activity;
        // An empty app key is the one input problem that sets the status; an empty blockId below
        // just returns with the status untouched.
        if (TextUtils.isEmpty(appKey)) {
            LogUtil.e(TAG, "appkey error");
            mStatusCode = 4;
            return;
        }
        mAppkey = appKey;
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // With an empty blockId nothing is loaded or queued and mBlockId keeps its earlier value.
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
            mStatusCode = 1;
            // While init is still running, this call starts no load of its own. The success
            // callback loads once for each waiting instance, using whatever its mAppkey and
            // mBlockId hold at that moment.
            if (!isInit) {
                // The set holds each instance once, so repeated preloads during init queue it only
                // once; it then loads once, in first-queued order.
                sWaiting.add(this);
                if (!isIniting) {
                    isIniting = true;
                    // Init runs on the UI thread with the application of whatever mActivity holds
                    // when the runnable runs, and with the app key of the preload that started it;
                    // app keys given by later callers do not reach init.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NGASDK ngasdk = NGASDKFactory.getNGASDK();
                            // Debug mode is switched on for every init.
                            ngasdk.setDebugMode(true);
                            ngasdk.init(
                                    mActivity.getApplication(),
                                    appKey,
                                    new NGASDK.InitCallback() {
                                        public void success() {
                                            isInit = true;
                                            isIniting = false;
                                            LogUtil.d(TAG, "AliyunInsterstitial init success");
                                            for (AliyunInterstitial waiting : sWaiting) {
                                                waiting.loadAd();
                                            }
                                            sWaiting.clear();
                                        }

                                        public void fail(Throwable e) {
                                            // A failure drops the queue without loading and clears
                                            // isIniting, so the next preload on any instance
                                            // queues itself again and starts a fresh init.
                                            isIniting = false;
                                            isInit = false;
                                            sWaiting.clear();
                                            if (null != e) {
                                                e.printStackTrace();
                                            }
                                            LogUtil.d(TAG, "AliyunInsterstitial init fail");
                                        }
                                    });
                        }
                    });
                }

                // Overrides the 1 set above: a queued instance reports 0 until a load callback
                // sets its status.
                mStatusCode = 0;
            } else {
                loadAd();
            }
        }
    }

    @Override
    public void show(final Activity activity, String thirdBlockId, String ourBlockId) {
        LogUtil.i(TAG, "Aliyun show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // Before init has succeeded, show returns without reporting and without telling the
        // caller.
        if (!isInit) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mController != null) {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("14")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder);
                    mController.showAd();
                }
            }
        });
    }


    @Override
    public int getStatusCode(String ourBlockId) {
        LogUtil.i(TAG, "Aliyun getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * Needs mActivity to be set, which preload does before any path that reaches here. Each call
     * reports event 03 and asks the SDK for a new ad with the current mAppkey and mBlockId; the
     * same AliyunListener is reused across loads.
     */
    private void loadAd() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ReportHelper.Builder builder = (new ReportHelper.Builder())
                        .setEventType("03")
                        .setDspId(AliyunInterstitial.NAME)
                        .setDspVersion(VERSION)
                        .setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportInterstitial(builder);
                NGAInsertProperties properties = new NGAInsertProperties(mActivity, mAppkey,
                        mBlockId, null);
                if (mAdListener == null) {
                    mAdListener = new AliyunListener();
                }
                properties.setListener(mAdListener);
                NGASDKFactory.getNGASDK().loadAd(properties);
            }
        });
    }

    private class AliyunListener implements NGAInsertListener {

        public void onRequestAd() {
            LogUtil.d(TAG, "AliyunInterstitial onRequestAd");
        }

        /**
         * The controller arrives through a generic parameter and is cast to the insert type; show
         * plays it until onCloseAd or onDestory clears it.
         */
        public <T extends NGAdController> void onReadyAd(T controller) {
            LogUtil.d(TAG, "AliyunInterstitial onReadyAd");
            mController = (NGAInsertController) controller;
            mStatusCode = 2;
            ReportHelper.Builder builder = new ReportHelper.Builder().
                    setEventType("04").
                    setDspId(NAME).
                    setDspVersion(VERSION).
                    setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onCacheReady(mOurBlockId);
            }
        }

        public void onErrorAd(int code, String msg) {
            LogUtil.d(TAG, "AliyunInterstitial onErrorAd code-->" + code + " msg-->" + msg);
            mStatusCode = 4;
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener
                        .onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                                "code:" + code + "   message:" + msg);
            }
        }

        public void onShowAd() {
            LogUtil.d(TAG, "AliyunInterstitial onShowAd");
            shown = true;

            ReportHelper.Builder builder = new ReportHelper.Builder().
                    setEventType("05").
                    setDspId(NAME).
                    setDspVersion(VERSION).
                    setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdShow(mOurBlockId, NAME);
            }
        }

        public void onCloseAd() {
            LogUtil.d(TAG, "AliyunInterstitial onCloseAd");
            // Here closing, not showing, sets 3; clearing the controller means show does nothing
            // until another preload readies a new ad.
            mStatusCode = 3;
            mController = null;
            ReportHelper.Builder builder = new ReportHelper.Builder().
                    setEventType("07").
                    setDspId(NAME).
                    setDspVersion(VERSION).
                    setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClose(mOurBlockId);
            }
        }

        public void onClickAd() {
            LogUtil.d(TAG, "AliyunInterstitial onClickAd");
            // clicks are only reported after the ad has been shown
            if (shown) {
                ReportHelper.Builder builder = new ReportHelper.Builder().
                        setEventType("06").
                        setDspId(NAME).
                        setDspVersion(VERSION).
                        setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportInterstitial(builder);
                if (mInterstitialAdEventListener != null) {
                    mInterstitialAdEventListener.onAdClick(mOurBlockId);
                }
            }
        }
    }
}
