/*
 * Adapts the Meizu ad SDK to the platform's interstitial interface with a load-then-show cycle.
 * preload initialises the SDK once per process and builds an Interstitial whose ClosableAdListener
 * drives statusCode and forwards each event to the listener and to ReportHelper. show calls
 * Interstitial.show only when that cycle has reached 2. mOurBlockId holds the last non-empty id
 * given to preload or show, so callbacks that fire later still tag their reports.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.ClosableAdListener;
import com.meizu.advertise.api.Interstitial;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * Meizu插屏
 *
 */
public class MeizuInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_Meizu";

    /**
     * statusCode as set here: 0 before any request, 1 while a request is in flight, 2 once loaded,
     * 3 after the ad is closed, 4 after onNoAd or onError.
     */
    private int statusCode = 0;
    private Interstitial mInterstitial;
    private Context mContext;
    /**
     * Static, so AdManager.init runs once per process with the first appId seen; later appIds are
     * not applied.
     */
    private static boolean isInited;
    /**
     * Starts empty and is overwritten only by non-empty ids, so an empty ourBlockId reuses the
     * previous one for reporting.
     */
    private String mOurBlockId = "";
    public final static String CLASS_NAME = "com.meizu.advertise.api.Interstitial";
    public final static String VERSION = "2.3.1";
    public final static String NAME = "Meizu";

    @Override
    public void preload(final Activity activity, String appId, String blockId, String appSecret, String ourBlockId, final InterstitialAdEventListener listener) {
        Class<?> clazz;
        try {
            clazz = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (clazz == null) {
            return;
        }
        LogUtil.i(TAG, "Meizu preload: " + blockId + " " + ourBlockId);
        // Only the first activity's application context is kept; it is the one used for SDK init.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        // An empty blockId returns quietly, with no status change or listener call, so
        // getStatusCode keeps its previous value.
        if (TextUtils.isEmpty(blockId)) {
            return;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        if (!isInited) {
            AdManager.init(mContext, appId);
            isInited = true;
        }
        // only request a new ad when none is loading or loaded
        if (statusCode != 1 && statusCode != 2) {
            // Status 3 and 4 both allow a new request, so after a close or a failure the next
            // preload replaces mInterstitial with a fresh object.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("03")
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);

            // The listener captured here stays bound to this Interstitial; a different listener
            // passed to a later preload only takes effect when a new request is made.
            mInterstitial = new Interstitial(activity, blockId, new ClosableAdListener() {
                @Override
                public void onNoAd(long code) {
                    LogUtil.d(TAG, "onNoAd: " + code);
                    // 4 lets the next preload request again, and callers polling statusCode see a
                    // failure instead of 1.
                    statusCode = 4;
                    if (listener != null) {
                        listener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + code);
                    }
                }

                @Override
                public void onLoadFinished() {
                    LogUtil.d(TAG, "onLoadFinished");
                    statusCode = 2;

                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("04")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder);

                    if (listener != null) {
                        listener.onCacheReady(mOurBlockId);
                    }
                }

                @Override
                public void onError(String message) {
                    LogUtil.d(TAG, "onError: " + message);
                    statusCode = 4;
                    if (listener != null) {
                        listener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, message);
                    }
                }

                // Exposure reports "05" and onAdShow but leaves statusCode at 2; it changes only
                // when onClose sets 3.
                @Override
                public void onExposure() {
                    LogUtil.d(TAG, "onExposure");

                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("05")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder);

                    if (listener != null) {
                        listener.onAdShow(mOurBlockId, NAME);
                    }
                }

                @Override
                public void onClick() {
                    LogUtil.d(TAG, "onClick");

                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("06")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder);

                    if (listener != null) {
                        listener.onAdClick(mOurBlockId);
                    }
                }

                @Override
                public void onClose() {
                    LogUtil.d(TAG, "onClose");
                    // 3 makes show refuse (it needs 2) and lets the next preload request a new ad.
                    statusCode = 3;

                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("07")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder);

                    if (listener != null) {
                        listener.onAdClose(mOurBlockId);
                    }
                }
            });
            // Marked as loading once the Interstitial is built, so a second preload before any
            // callback arrives skips the request.
            statusCode = 1;
        }
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        if (activity == null) {
            return;
        }
        LogUtil.i(TAG, "Meizu show: " + activity + " " + blockId + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // Both the object and status 2 are required; otherwise the call is dropped without
        // notifying the listener.
        if (mInterstitial != null && statusCode == 2) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Event "14" is reported right before the SDK show call; the exposure callback
                    // then reports "05".
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("14")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder);
                    mInterstitial.show();
                }
            });
        }
    }

    /**
     * The argument is only logged; the status belongs to the single ad held by this instance.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        LogUtil.i(TAG, "Meizu getStatusCode: " + statusCode + " " + ourBlockId);
        return statusCode;
    }
}
