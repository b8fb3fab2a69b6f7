/*
 * Wraps the Valretix ad SDK so the Gameworks ad core can drive it. Lifecycle hooks forward to
 * ValretixAds. initComponents runs once: on the UI thread it initialises the SDK with the
 * configured app id and creates the interstitial and video units. Readiness checks and show calls
 * pass the scene id configured for each ad type as the Valretix block id. Video events arrive
 * through valretixVideolistener, which turns them into calls on the show listener and, when
 * playback ends without an error, on the reward listener set by the core.
 */
package com.brineria.gameworks_adsdk.gwadsdk_valretix;

import android.app.Activity;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixInterstitialAd;
import com.valretix.ValretixVideoAd;
import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.brineria.gameworks_adsdk.utils.GLog;

/**
 * Adapter that puts the Valretix SDK behind the Gameworks ad template. An ad unit is created only for
 * ad types whose configured priority is above 1. Interstitial and video share the same show
 * listener.
 */
public class GWADSDK_valretix extends BaseGameworksAdTemplate implements IGameworksADTemplate {
    /**
     * Returned by getPluginName and used as the key for every per-plugin lookup here: priority,
     * scene id and app id.
     */
    public static final String ADSRV_MARK = "valretix";
    public static final String ADSRV_VERSION = "1.0.0a1-google";

    /**
     * Activity handed to the ad units and to show calls; set by initComponents and replaced on
     * each showInstAd or showVideoAd call.
     */
    private Activity currentActivity;
    private IGameworksADShowListener videoListener;
    private IGameworksADRewardListener rewardListener;
    /**
     * Cached readiness, returned unchanged while the matching ad unit is still null and otherwise
     * refreshed from isReady on each query; videoAdAvaliable is also set true by the onAdsReady
     * callback.
     */
    private boolean instAdAvaliable = false;
    private boolean videoAdAvaliable = false;

    private  ValretixInterstitialAd mValretixInterstitialAd = null;
    private  ValretixVideoAd mValretixVideoAd = null;

    /**
     * Makes initComponents act at most once per adapter instance.
     */
    private boolean mIsinitComponents = false;

    /**
     * Each lifecycle hook forwards to the matching static ValretixAds call and ignores its
     * activity argument.
     */
    @Override
    public void onActivityResume(Activity activity) {
        ValretixAds.onResume();
    }

    @Override
    public void onActivityPause(Activity activity) {
        ValretixAds.onPause();
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        ValretixAds.onDestroy();
    }

    @Override
    public void onActivityStart(Activity activity) { ValretixAds.onStart();}

    @Override
    public void onActivityStop(Activity activity) { ValretixAds.onStop();}

    @Override
    public boolean isInstAdAvaliable() {
        // If the unit has not been created (priority 1 or less, or the init runnable has not run
        // yet), the last cached value is returned.
        if (mValretixInterstitialAd != null) {
            String blockId = getInstSceneID(getPluginName());
            instAdAvaliable = mValretixInterstitialAd.isReady(blockId);
        }
        return instAdAvaliable;
    }

    @Override
    public boolean isVideoAdAvaliable() {
        if (mValretixVideoAd != null) {
            String blockId = getVideoSceneID(getPluginName());
            videoAdAvaliable = mValretixVideoAd.isReady(blockId);
        }
        return videoAdAvaliable;
    }

    @Override
    public int getPriority(String adType){
        // Any adType other than "inst" or "video" yields 0, and adType must be non-null. Every
        // creation path needs a priority above 1, so a result of 1 or less leaves that type
        // without an ad unit.
        int cPrio = 0;
        if (adType.equals("inst")) {
            cPrio = getInstAdPriority(getPluginName(), 1);
        } else if (adType.equals("video")){
            cPrio =  getVideoAdPriority(getPluginName(), 1);
        }
        return cPrio;
    }

    /**
     * Creates whichever ad unit initComponents did not, for each type whose priority is above 1.
     * Existing units are kept. It runs on the UI thread through preloadAd.
     */
    private void preload(Activity activity, IGameworksADPreloadListener preloadListener) {
        if (getPriority("inst") <= 1 && getPriority("video") <= 1) { return; }

        GLog.Log("GWADSDK_valretix::preloadAd");
        if (getPriority("inst") > 1) {
            if (mValretixInterstitialAd == null) {
                GLog.LogWarning("ValretixInterstitialAd init");
                mValretixInterstitialAd = new ValretixInterstitialAd(currentActivity);
            }
        }
        if (getPriority("video") > 1) {
            if (mValretixVideoAd == null) {
                GLog.LogWarning("ValretixVideoAd init");
                mValretixVideoAd = new ValretixVideoAd(currentActivity, valretixVideolistener);
            }
        }
    }


    @Override
    public void preloadAd(Activity activity, IGameworksADPreloadListener preloadListener) {
        // Unit construction is posted to the UI thread, as in initComponents.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preload(activity, preloadListener);
            }
        });
    }
    @Override
    public void reloadAd(Activity activity) {
    }
    @Override
    public void showAd(Activity activity, String adType) {
        // Ad types other than "inst" and "video" are ignored without notifying any listener.
        if (adType.equals("inst")) {
            showInstAd(activity);
        }
        else if (adType.equals("video")){
            showVideoAd(activity);
        }
    }
    @Override
    public void showInstAd(final Activity currentActivity) {
        // The block id is resolved once, before posting, so the runnable checks and shows the same
        // id.
        final String blockId = getInstSceneID(getPluginName());
        GLog.LogWarning("getInstSceneID:" +blockId);
        this.currentActivity = currentActivity;
        this.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked inside the UI runnable. A missing or unready unit reports
                // failure through the shared show listener.
                if (mValretixInterstitialAd != null && mValretixInterstitialAd.isReady(blockId)) {
                    mValretixInterstitialAd.show(GWADSDK_valretix.this.currentActivity, blockId);
                }
                else
                {
                    if(videoListener != null){ videoListener.onShowFailed("fail", "not ready");}
                }
            }
        });
    }

    @Override
    public void showVideoAd(final Activity currentActivity) {
        final String blockId = getVideoSceneID(getPluginName());
        GLog.LogWarning("getVideoSceneID:" + blockId);
        this.currentActivity = currentActivity;
        // Unlike showInstAd, this path checks readiness on the caller's thread and posts only the
        // show call. Failures are reported at once, with messages that tell a missing unit apart
        // from an unready one.
        if (mValretixVideoAd != null) {
            if (mValretixVideoAd.isReady(blockId)) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mValretixVideoAd.show(GWADSDK_valretix.this.currentActivity, blockId);
                    }
                });
            } else {
                GLog.LogWarning("mValretixVideoAd is not ready , skip");
                if (videoListener != null) {
                    videoListener.onShowFailed("fail", "not ready");
                }
            }
        } else {
            if(videoListener != null){
                videoListener.onShowFailed("fail","null mValretixVideoAd");
            }
        }
    }
    @Override
    public String getPluginName() {
        return ADSRV_MARK;
    }
    @Override
    public String getVersionCode() {
        return ADSRV_VERSION;
    }

    @Override
    public void setAdListener(IGameworksADShowListener adListener) {
        videoListener = adListener;
    }
    @Override
    public void setAdRewardListener(IGameworksADRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }
    @Override
    public void enableTestMode() {
        // NOT SUPPORTED
    }


    @Override
    public void initComponents(Activity activity) {
        // Later calls return at once, even when the first call found no type with priority above
        // 1.
        if(mIsinitComponents == true)
            return;
        mIsinitComponents = true;
        currentActivity = activity;
        // Example: inst priority 3 and video priority 1 initialise the SDK and create only the
        // interstitial unit; both at 1 or below skip SDK init entirely.
        if (getPriority("inst") > 1 || getPriority("video") > 1)
        {
            final String appkey = getAppid(getPluginName());
             GLog.LogWarning( "[ADSDK]VALRETIX Wrapper: GOOGLE PLAY Version");
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Within this runnable the SDK is initialised with the application context
                    // before any ad unit is constructed.
                    ValretixAds.init(currentActivity.getApplicationContext(), appkey);
                    if (getPriority("inst") > 1)
                    {
                        GLog.LogWarning("ValretixInterstitialAd init");
                        mValretixInterstitialAd = new ValretixInterstitialAd(currentActivity);
                    }
                    if (getPriority("video") > 1)
                    {
                        GLog.LogWarning("ValretixVideoAd init");
                        mValretixVideoAd = new ValretixVideoAd(currentActivity,valretixVideolistener);
                    }
                }
            });
        }
    }

    /**
     * Attached only to the video unit; it maps Valretix events onto the Gameworks show and reward
     * listeners.
     */
    IValretixAdsListener valretixVideolistener = new IValretixAdsListener() {
        @Override
        public void onAdsReady(String blockId) {
            // Sets the cached video flag even before any isVideoAdAvaliable query.
            videoAdAvaliable = true;
        }

        @Override
        public void onAdsPresent(String blockId) {
            if (videoListener != null) {
                videoListener.onShowSuccess("success");
            }
        }

        @Override
        public void onAdsClick(String blockId) {
            if (videoListener != null) {
                videoListener.onADClick("onClick");
            }
        }

        @Override
        public void onAdsDismissed(String blockId, ValretixAds.FinishState finishState) {
            // An ERROR finish state with a listener set reports a show failure and grants no
            // reward. Any other case closes the ad and then grants the reward, but only when the
            // show listener is set.
            if(videoListener != null && finishState.equals(ValretixAds.FinishState.ERROR)) {
                videoListener.onShowFailed("fail", "play failed");
            }else{
                if (videoListener != null) {
                    videoListener.onADClose("success");
                    if (rewardListener != null) {
                        rewardListener.onADRewardSuccess("success");
                    }
                }
            }
        }

        @Override
        public void onAdsFailure(String blockId,ValretixAdsError errorCode, String msg) {

        }
    };
}
