/*
 * Drives Chartboost interstitials through the BasePlatform interface and keeps per-location status
 * and the location-to-position mapping in static maps. preload records the mapping and sends a
 * report on the calling thread. Then, on the main thread, it starts the SDK, installs a delegate
 * and asks Chartboost to cache the location. The delegate's interstitial callbacks update that
 * location's status, send reports, and forward events to the listener given to that preload,
 * naming the position found in the location map. show displays a cached interstitial or, if none
 * is cached, asks for one again, and getStatusCode reads the status of this instance's latest
 * preloaded location.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

import java.util.HashMap;

/**
 * Interstitial adapter over the static Chartboost API. The status and location maps are static,
 * so every instance shares them. Each preload registers a new delegate, which replaces the one
 * before it.
 */
public class ChartBoostInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_ChartBoostInterstitial";

    public static final String NAME = "Chartboost";

    public static final String VERSION = "6.5.1";

    public static final String CLASS_NAME = "com.chartboost.sdk.Chartboost";

    /**
     * Maps a Chartboost location (the blockId given to preload) to our position at preload time.
     * For example, preload("A", position "p1") stores A→p1, and a later preload of A with "p2"
     * overwrites it to A→p2. Callbacks for locations not in the map still change their status but
     * report nothing.
     */
    private static HashMap<String, String> mLocationHashMap;

    private Context mContext;

    /**
     * The status of each Chartboost location, shared by all instances: 1 after a cache request, 2
     * when an interstitial is cached, 3 once one is displayed, and 4 after a load failure.
     */
    private static HashMap<String, Integer> mStatusHashMap = new HashMap<>();

    /**
     * Set from a non-empty position in preload or show. Reports read it at callback time, while
     * listener calls take the position from mLocationHashMap, so the two can differ. For example,
     * preload location A with p1 and then show with p2: the display report carries p2 and onAdShow
     * gets p1.
     */
    private String mOurBlockId = "";
    // The Chartboost location of this instance's latest preload.
    private String mBlockId = "";

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, final String appSecret, String position, final InterstitialAdEventListener interstitialAdEventListener) {
        // 检查是否有接入三方渠道SDK,没有接入三方渠道SDK则直接返回
        Class<?> clazz = null;
        // If the Chartboost class is missing, preload returns with no callback and no status
        // change.
        try {
            clazz = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (clazz == null) {
            return;
        }

        if (!TextUtils.isEmpty(position)) {
            mOurBlockId = position;
        }

        // Both branches store the same entry. The map is created here on the first preload, before
        // any delegate is installed, so the delegate's lookups run against a map that exists.
        if (null == mLocationHashMap) {
            mLocationHashMap = new HashMap<>();
            mLocationHashMap.put(blockId, mOurBlockId);
        } else {
            mLocationHashMap.put(blockId, mOurBlockId);
        }

        // getStatusCode reads this location, so the latest preload decides which location's status
        // this instance reports.
        mBlockId = blockId;

        // Only the first preload's activity supplies the context; later preloads keep it.
        if(mContext == null){
            mContext = activity.getApplicationContext();
        }

        LogUtil.i(TAG, "Chartboost preload: " + appKey + " " + blockId + " " + position);

        //上报预请求创意
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        // Sent synchronously on the calling thread, before the SDK work posted below has run.
        ReportHelper.getInstance().reportInterstitial(builder);

        //在主线程中调用Chartboost接口
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The SDK calls are posted to the main looper, so preload returns before any of them run,
        // including the status 1 write. getStatusCode called right after preload can still return
        // the previous status or 0.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The start and lifecycle calls repeat on every preload, with that preload's
                // activity, app id and signature.
                Chartboost.startWithAppId(activity, appKey, appSecret);
                Chartboost.setLoggingLevel(CBLogging.Level.ALL);
                Chartboost.onCreate(activity);
                Chartboost.onStart(activity);
                // Every interstitial callback of this delegate uses the listener captured from
                // this preload, whichever location the event is for.
                Chartboost.setDelegate(new ChartboostDelegate() {

                    @Override
                    public void didInitialize() {
                        super.didInitialize();
                    }

                    @Override
                    public void didDismissInterstitial(String location) {
                        super.didDismissInterstitial(location);
                        LogUtil.d(TAG, "didDismissInterstitial: " + location);
                    }

                    // Returns the base delegate's answer, so whether an interstitial may be
                    // displayed, or requested as in shouldRequestInterstitial, is left to its
                    // default.
                    @Override
                    public boolean shouldDisplayInterstitial(String location) {
                        return super.shouldDisplayInterstitial(location);
                    }

                    @Override
                    public void didCacheInPlay(String location) {
                        super.didCacheInPlay(location);
                    }

                    @Override
                    public void didCloseInterstitial(String location) {
                        super.didCloseInterstitial(location);
                        LogUtil.d(TAG, "didCloseInterstitial: " + location);

                        // If another interstitial is already cached for the location, status goes
                        // back to 2 so show can display it; otherwise it is 3. For example,
                        // closing the only cached ad leaves 3 until the next cache completes.
                        if(Chartboost.hasInterstitial(location)){
                            mStatusHashMap.put(location, 2);
                        }else{
                            mStatusHashMap.put(location, 3);
                        }

                        if(mLocationHashMap.containsKey(location)){
                            //上报关闭创意
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("07")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);

                            if (null != interstitialAdEventListener) {
                                // The listener receives the position stored for this location by
                                // its latest preload on any instance.
                                interstitialAdEventListener.onAdClose(mLocationHashMap.get(location));
                            }
                        }
                    }

                    @Override
                    public boolean shouldRequestInterstitial(String location) {
                        return super.shouldRequestInterstitial(location);
                    }

                    @Override
                    public void didCacheInterstitial(String location) {
                        super.didCacheInterstitial(location);
                        LogUtil.d(TAG, "didCacheInterstitial: " + location);

                        // Marks the location ready. show checks Chartboost.hasInterstitial itself,
                        // not this status.
                        mStatusHashMap.put(location, 2);

                        if(mLocationHashMap.containsKey(location)){
                            //上报预请求成功
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("04")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);

                            if (null != interstitialAdEventListener) {
                                interstitialAdEventListener.onCacheReady(mLocationHashMap.get(location));
                            }
                        }
                    }

                    @Override
                    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                        super.didFailToLoadInterstitial(location, error);
                        LogUtil.d(TAG, "didFailToLoadInterstitial: " + location + " " + error);

                        // A failure sends no report, and onAdFailed gets the error's text. Status
                        // 4 stays until a preload of this location sets 1; the retry in show does
                        // not change it.
                        mStatusHashMap.put(location, 4);

                        if(mLocationHashMap.containsKey(location)){
                            if (null != interstitialAdEventListener) {
                                interstitialAdEventListener.onAdFailed(mLocationHashMap.get(location), ValretixAdsError.INTERNAL_ERROR, "" + error.toString());
                            }
                        }
                    }

                    // From here through finalize, each override only calls its super method.
                    // Rewarded video and more-apps events change no status and reach no listener.
                    @Override
                    public void didDismissRewardedVideo(String location) {
                        super.didDismissRewardedVideo(location);
                    }

                    @Override
                    public void didCloseRewardedVideo(String location) {
                        super.didCloseRewardedVideo(location);
                    }

                    @Override
                    public void didClickRewardedVideo(String location) {
                        super.didClickRewardedVideo(location);
                    }

                    @Override
                    public void didCacheRewardedVideo(String location) {
                        super.didCacheRewardedVideo(location);
                    }

                    @Override
                    public boolean shouldDisplayRewardedVideo(String location) {
                        return super.shouldDisplayRewardedVideo(location);
                    }

                    @Override
                    public void didCompleteRewardedVideo(String location, int reward) {
                        super.didCompleteRewardedVideo(location, reward);
                    }

                    @Override
                    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                        super.didFailToLoadRewardedVideo(location, error);
                    }

                    @Override
                    public boolean shouldRequestMoreApps(String location) {
                        return super.shouldRequestMoreApps(location);
                    }

                    @Override
                    public void didDismissMoreApps(String location) {
                        super.didDismissMoreApps(location);
                    }

                    @Override
                    public void didCloseMoreApps(String location) {
                        super.didCloseMoreApps(location);
                    }

                    @Override
                    public void didClickMoreApps(String location) {
                        super.didClickMoreApps(location);
                    }

                    @Override
                    public void didCacheMoreApps(String location) {
                        super.didCacheMoreApps(location);
                    }

                    @Override
                    public boolean shouldDisplayMoreApps(String location) {
                        return super.shouldDisplayMoreApps(location);
                    }

                    @Override
                    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
                        super.didFailToLoadMoreApps(location, error);
                    }

                    @Override
                    public void didFailToRecordClick(String location, CBError.CBClickError error) {
                        super.didFailToRecordClick(location, error);
                    }

                    @Override
                    public boolean equals(Object o) {
                        return super.equals(o);
                    }

                    @Override
                    public int hashCode() {
                        return super.hashCode();
                    }

                    @Override
                    protected Object clone() throws CloneNotSupportedException {
                        return super.clone();
                    }

                    @Override
                    public String toString() {
                        return super.toString();
                    }

                    @Override
                    protected void finalize() throws Throwable {
                        super.finalize();
                    }

                    @Override
                    public void didDisplayInterstitial(String location) {
                        super.didDisplayInterstitial(location);
                        LogUtil.d(TAG, "didDisplayInterstitial: " + location);

                        // Stays 3 until a close or click recomputes the status from
                        // hasInterstitial.
                        mStatusHashMap.put(location, 3);

                        if(mLocationHashMap.containsKey(location)){
                            //上报广告展示
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("05")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);

                            if (null != interstitialAdEventListener) {
                                interstitialAdEventListener.onAdShow(mLocationHashMap.get(location), NAME);
                            }
                        }
                    }

                    @Override
                    public void didDisplayMoreApps(String location) {
                        super.didDisplayMoreApps(location);
                    }

                    @Override
                    public void willDisplayVideo(String location) {
                        super.willDisplayVideo(location);
                    }

                    @Override
                    public void didDisplayRewardedVideo(String location) {
                        super.didDisplayRewardedVideo(location);
                    }

                    @Override
                    public void didClickInterstitial(String location) {
                        super.didClickInterstitial(location);
                        LogUtil.d(TAG, "didClickInterstitial: " + location);

                        // Same status rule as on close.
                        if(Chartboost.hasInterstitial(location)){
                            mStatusHashMap.put(location, 2);
                        }else{
                            mStatusHashMap.put(location, 3);
                        }

                        // A click is reported as event 06 followed by 07. The listener gets
                        // onAdClick and then onAdClose, both with the mapped position.
                        if(mLocationHashMap.containsKey(location)){
                            //上报创意点击
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("06")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);

                            //上报广告关闭
                            ReportHelper.Builder builder2 = new ReportHelper.Builder()
                                    .setEventType("07")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder2);

                            if (null != interstitialAdEventListener) {
                                interstitialAdEventListener.onAdClick(mLocationHashMap.get(location));
                            }

                            if (null != interstitialAdEventListener) {
                                interstitialAdEventListener.onAdClose(mLocationHashMap.get(location));
                            }
                        }
                    }
                });

                // Set just before the cache request on the main thread. didCacheInterstitial or
                // didFailToLoadInterstitial later replaces it with 2 or 4.
                mStatusHashMap.put(blockId, 1);

                Chartboost.cacheInterstitial(blockId);
            }
        });
    }

    @Override
    public void show(final Activity activity, final String networkBlockId, String position) {
        LogUtil.i(TAG, "Chartboost show: " + activity + " " + networkBlockId + " " + position);

        if (!TextUtils.isEmpty(position)) {
            mOurBlockId = position;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checks the SDK cache for networkBlockId directly, not the status map. With an
                // interstitial cached, event 14 is sent and the ad is shown. Without one, a new
                // cache request is made that sends no report, calls no listener and leaves the
                // status map unchanged.
                if (Chartboost.hasInterstitial(networkBlockId)) {
                    //上报广告渲染
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("14")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder);

                    Chartboost.showInterstitial(networkBlockId);
                } else {
                    Chartboost.cacheInterstitial(networkBlockId);
                }
            }
        });
    }

    /**
     * ourBlockId is used only for logging. The status returned is the one of this instance's
     * location.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        // A location with no entry gives null, which is returned as 0, as for an instance whose
        // location was never cached.
        Integer statusCode = mStatusHashMap.get(mBlockId);
        if (!TextUtils.isEmpty(ourBlockId))
            LogUtil.i(TAG, "Chartboost getStatusCode: " + ourBlockId + " " + statusCode);
        return statusCode == null ? 0 : statusCode;
    }

}
