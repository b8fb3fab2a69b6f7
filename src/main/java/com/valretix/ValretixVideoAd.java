/*
 * Coordinates rewarded-video ads across the third-party platforms held by VideoFactory.
 * Constructing an instance registers it once under "video" in ClientProperties.sdkMap, and then
 * syncConfig fetches the remote config, whose callback starts preloading through downloadVideoAd.
 * isReady checks the network, the block's allow rate, show limits and cache state, stores the
 * result in cacheReadyMap and triggers more preloading. show then picks a platform, first from the
 * priority config and then by the random selection, and hands the ad to it. Preload callbacks
 * relay platform events to the IValretixAdsListener and update show limits, while the static
 * lifecycle methods forward activity events to platforms already created.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.adutil.Exceptions;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.VideoConfigManager;
import com.valretix.factory.VideoFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.video.AdMobVideo;
import com.valretix.platform.video.AliyunVideo;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.platform.video.CentrixLinkVideo;
import com.valretix.platform.video.ChangxianVideo;
import com.valretix.platform.video.DomobVideo;
import com.valretix.platform.video.IronSourceVideo;
import com.valretix.platform.video.KingsoftVideo;
import com.valretix.platform.video.VungleVideo;
import com.valretix.platform.video.YeziVideo;
import com.valretix.platform.video.YoulanVideo;
import com.valretix.platform.video.YumiVideo;
import com.valretix.properties.ClientProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValretixVideoAd {

    private static final String TAG = "ValretixAds_ValretixVideoAd";

    /**
     * Preload type for configs chosen by the priority strategy; in onVideoStarted it makes the
     * per-platform limit key end in "priorit".
     */
    private final static int PRIORIT = 1;

    /**
     * Preload type for normal configs; onVideoStarted updates the plain "video" plus platform-name
     * limit key for these.
     */
    private final static int NORMAL = 2;

    /**
     * Platform list taken from VideoFactory in the constructor and sent with every config sync
     * request.
     */
    private String adList = "";

    /**
     * Set only when construction succeeds; platformPreload does nothing while it is null, and the
     * sync callback opens the acceptance tools on it in dev mode.
     */
    private Activity mActivity;
    private Context mContext;
    private String mAppKey;

    /**
     * Counts consecutive isReady calls that found no cached ad and drops back to 0 on a hit. Once
     * it exceeds 3, downloadVideoAd preloads normal configs even while priority configs are still
     * not ready; for example, the fourth miss in a row makes it 4 before downloadVideoAd runs in
     * that same call.
     */
    private int retry = 0;

    /**
     * May be null; every callback site checks it before calling.
     */
    private IValretixAdsListener mValretixAdsListener;
    /**
     * Filled lazily by getConfigProcessor and reused after the first successful lookup.
     */
    private VideoConfigManager mVideoConfigManager;

    /**
     * Last isReady result per block id. show trusts a true entry, falls back to a direct cache
     * check otherwise, and resets the entry to false after the random-strategy path.
     */
    private HashMap<String, Boolean> cacheReadyMap = new HashMap<>();

    /**
     * True only for the instance that registered itself; isReady, show and onMessageReceived
     * return early while it is false.
     */
    private boolean isInit = false;

    /**
     * Empty; nothing is forwarded to platforms on start.
     */
    public static void onStart() {

    }

    public static void onStop() {

    }

    /**
     * Looks up each platform by its factory key and forwards resume. getPlatform yields null for
     * platforms not yet created, so only created ones are touched; each cast relies on the factory
     * storing the matching subclass under that key.
     */
    public static void onResume() {

        // Yumi
        BaseVideoPlatform _YumiVideo =
                VideoFactory.getInstance().getPlatform("Yumi");
        if (_YumiVideo != null) {
            ((YumiVideo) _YumiVideo).onResume();
        }

        // Vungle
        BaseVideoPlatform mVungleVideo =
                VideoFactory.getInstance().getPlatform("Vungle");
        if (mVungleVideo != null) {
            ((VungleVideo) mVungleVideo).onResume();
        }

        // CentrixLink
        BaseVideoPlatform mCentrixLinkiVideo =
                VideoFactory.getInstance().getPlatform("CentrixLink");
        if (mCentrixLinkiVideo != null) {
            ((CentrixLinkVideo) mCentrixLinkiVideo).onResume();
        }

        // Yezi
        BaseVideoPlatform mYeziVideo =
                VideoFactory.getInstance().getPlatform("Yezi");
        if (mYeziVideo != null) {
            ((YeziVideo) mYeziVideo).onResume();
        }

        // Youlan
        BaseVideoPlatform mYoulanVideo =
                VideoFactory.getInstance().getPlatform("Youlan");
        if (mYoulanVideo != null) {
            ((YoulanVideo) mYoulanVideo).onResume();
        }

        // Aliyun
        BaseVideoPlatform mAliyunVideo =
                VideoFactory.getInstance().getPlatform("Aliyun");
        if (mAliyunVideo != null) {
            ((AliyunVideo) mAliyunVideo).onResume();
        }

        // ironSource
        BaseVideoPlatform mIronSourceVideo =
                VideoFactory.getInstance().getPlatform("Supersonic");
        if (mIronSourceVideo != null) {
            ((IronSourceVideo) mIronSourceVideo).onResume();
        }

        //Google AdMob
        BaseVideoPlatform mGoogleAdMobVideo =
                VideoFactory.getInstance().getPlatform("AdMob");
        if (mGoogleAdMobVideo != null) {
            ((AdMobVideo) mGoogleAdMobVideo).onResume();
        }

        //Kingsoft
        BaseVideoPlatform mKingsoftVideo =
                VideoFactory.getInstance().getPlatform("Kingsoft");
        if (mKingsoftVideo != null) {
            ((KingsoftVideo) mKingsoftVideo).onResume();
        }

    }

    /**
     * Same lookup-and-forward pattern as onResume, for pause, over the same set of keys.
     */
    public static void onPause() {

        // Yumi
        BaseVideoPlatform _YumiVideo =
                VideoFactory.getInstance().getPlatform("Yumi");
        if (_YumiVideo != null) {
            ((YumiVideo) _YumiVideo).onPause();
        }

        // Vungle
        BaseVideoPlatform mVungleVideo =
                VideoFactory.getInstance().getPlatform("Vungle");
        if (mVungleVideo != null) {
            ((VungleVideo) mVungleVideo).onPause();
        }

        // CentrixLink
        BaseVideoPlatform mCentrixLinkiVideo =
                VideoFactory.getInstance().getPlatform("CentrixLink");
        if (mCentrixLinkiVideo != null) {
            ((CentrixLinkVideo) mCentrixLinkiVideo).onPause();
        }

        // Yezi
        BaseVideoPlatform mYeziVideo =
                VideoFactory.getInstance().getPlatform("Yezi");
        if (mYeziVideo != null) {
            ((YeziVideo) mYeziVideo).onPause();
        }

        // Youlan
        BaseVideoPlatform mYoulanVideo =
                VideoFactory.getInstance().getPlatform("Youlan");
        if (mYoulanVideo != null) {
            ((YoulanVideo) mYoulanVideo).onPause();
        }

        // ironSource
        BaseVideoPlatform mIronSourceVideo =
                VideoFactory.getInstance().getPlatform("Supersonic");
        if (mIronSourceVideo != null) {
            ((IronSourceVideo) mIronSourceVideo).onPause();
        }

        //Google AdMob
        BaseVideoPlatform mGoogleAdMobVideo =
                VideoFactory.getInstance().getPlatform("AdMob");
        if (mGoogleAdMobVideo != null) {
            ((AdMobVideo) mGoogleAdMobVideo).onPause();
        }

        //Kingsoft
        BaseVideoPlatform mKingsoftVideo =
                VideoFactory.getInstance().getPlatform("Kingsoft");
        if (mKingsoftVideo != null) {
            ((KingsoftVideo) mKingsoftVideo).onPause();
        }

    }

    /**
     * Forwards destroy to each created platform in its fixed list of factory keys, using the same
     * null-skip pattern.
     */
    public static void onDestroy() {

        // Yumi
        BaseVideoPlatform _YumiVideo =
                VideoFactory.getInstance().getPlatform("Yumi");
        if (_YumiVideo != null) {
            ((YumiVideo) _YumiVideo).onDestory();
        }

        // Vungle
        BaseVideoPlatform mVungleVideo =
                VideoFactory.getInstance().getPlatform("Vungle");
        if (mVungleVideo != null) {
            ((VungleVideo) mVungleVideo).onDestroy();
        }

        // Domob
        BaseVideoPlatform mDomobVideo =
                VideoFactory.getInstance().getPlatform("Domob");
        if (mDomobVideo != null) {
            ((DomobVideo) mDomobVideo).onDestroy();
        }

        // CentrixLink
        BaseVideoPlatform mCentrixLinkiVideo =
                VideoFactory.getInstance().getPlatform("CentrixLink");
        if (mCentrixLinkiVideo != null) {
            ((CentrixLinkVideo) mCentrixLinkiVideo).onDestroy();
        }

        // Changxian
        BaseVideoPlatform mChangxianVideo =
                VideoFactory.getInstance().getPlatform("Changxian");
        if (mChangxianVideo != null) {
            ((ChangxianVideo) mChangxianVideo).onDestroy();
        }

        // Yezi
        BaseVideoPlatform mYeziVideo =
                VideoFactory.getInstance().getPlatform("Yezi");
        if (mYeziVideo != null) {
            ((YeziVideo) mYeziVideo).onDestroy();
        }

        // Youlan
        BaseVideoPlatform mYoulanVideo =
                VideoFactory.getInstance().getPlatform("Youlan");
        if (mYoulanVideo != null) {
            ((YoulanVideo) mYoulanVideo).onDestroy();
        }

        //Google AdMob
        BaseVideoPlatform mGoogleAdMobVideo =
                VideoFactory.getInstance().getPlatform("AdMob");
        if (mGoogleAdMobVideo != null) {
            ((AdMobVideo) mGoogleAdMobVideo).onDestory();
        }

        //Kingsoft
        BaseVideoPlatform mKingsoftVideo =
                VideoFactory.getInstance().getPlatform("Kingsoft");
        if (mKingsoftVideo != null) {
            ((KingsoftVideo) mKingsoftVideo).onDestroy();
        }
    }

    /**
     * Registers this instance as the single video handler and starts the config sync.
     */
    public ValretixVideoAd(Activity activity, IValretixAdsListener valretixAdsListener) {

        Log.i("ValretixAds_PRODUCT_INFO", "author:Alex email:alex@mail.example version:3.7.0 product:ValretixVideoAd");

        Log.i(TAG, "----------ValretixVideoAd init----------");
        // Returning here leaves isInit false and nothing registered, so a later instance can still
        // register once ValretixAds is initialized.
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }
        // Only the first successful construction is registered. A later one returns here with
        // isInit false, so its isReady and show always return early.
        if (ClientProperties.sdkMap.containsKey("video")) {
            return;
        } else {
            // Registration happens before the activity check, so the null-activity path removes
            // the entry again before throwing, leaving room for a later construction to register.
            ClientProperties.sdkMap.put("video", this);
            if(ValretixAdsConfig.DEV_MODE){
                Date curDate = new Date(System.currentTimeMillis());
                String str = ClientProperties.sSimpleDateFormat.format(curDate);
                AcceptanceTools.getInstance().setInterfaceInfo(str + " ValretixVideoAd 初始化\n\n");
            }
            if (activity == null) {
                Exceptions.error("RewardVideo INITIALIZE_FAILED：activity not be null");
                ClientProperties.sdkMap.remove("video");
                throw new IllegalArgumentException("Activity is expired!");
            }
            mActivity = activity;
            // Context and app key come from ClientProperties rather than from the activity.
            mContext = ClientProperties.getApplicationContext();
            mAppKey = ClientProperties.getAppKey();
            mValretixAdsListener = valretixAdsListener;
            adList = VideoFactory.getInstance().getPlatformList();

            //包实例化上报
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("15");
            ReportHelper.getInstance().reportVideo(builder);
            // Set only after the listener and platform list are assigned, so the guarded methods
            // never see a half-built instance.
            isInit = true;

            // The fetch is asynchronous; preloading first happens in its onFinished callback, not
            // here.
            syncConfig();
        }
    }

    /**
     * Runs its checks in a fixed order: SDK and instance init, block id, context, network, allow
     * rate, show limit, then cache. Each earlier failure returns false without changing retry or
     * cacheReadyMap; only the cache check's result is stored.
     */
    public boolean isReady(String ourBlockId) {
        Log.i(TAG, "---------------ValretixVideoAd isReady---------------");
        long isReadyStart = System.currentTimeMillis();
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return false;
        }
        if (!isInit) {
            Log.e(TAG, "ValretixVideoAd is not initialized");
            return false;
        }
        if(ValretixAdsConfig.DEV_MODE){
            Date curDate = new Date(System.currentTimeMillis());
            String str = ClientProperties.sSimpleDateFormat.format(curDate);
            AcceptanceTools.getInstance().setInterfaceInfo(str + " ValretixVideoAd isReady: " + ourBlockId+ "\n\n");
        }
        // An empty id is reported with event type 1701 before returning false; the null id is
        // still passed to the builder.
        if (TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "isReady ourBlockId error");

            //上报参数错误
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1701");
            ReportHelper.getInstance().reportVideo(builder);

            return false;
        }

        if (mContext == null) {
            Log.e(TAG, "getCacheReady context error");
            return false;
        }

        // 判断是否有网络
        if (!NetworkUtil.isConnected(mContext)) {
            Log.w(TAG, "getCacheReady network connection failed");

            //无网络
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1703");
            ReportHelper.getInstance().reportVideo(builder);

            return false;
        }

        VideoConfigManager configProcessor = getConfigProcessor();
        // A missing config manager returns false without any report.
        if (configProcessor == null) {
            return false;
        }

        // 判断当前广告位是否被allow
        if (!configProcessor.judgeBlockIsAllowNew(ourBlockId)) {
            Log.w(TAG, "judge block rate not pass");
            return false;
        }

        // 判断广告位是否超过展示频率
        if (!configProcessor.impressionLimitNew(ourBlockId)) {
            Log.w(TAG, "judge block show limit not pass");
            return false;
        }

        // Only this result drives retry and cacheReadyMap; the checks above decide whether it is
        // consulted at all.
        boolean isCacheReady = configProcessor.getCacheReady(ourBlockId);

        if (!isCacheReady) {
            Log.w(TAG, ourBlockId + " not cache ready");

            // Counts misses towards the threshold that lets downloadVideoAd switch to normal
            // configs.
            retry++;
        } else {

            // A hit resets the miss count and reports event type 1700.
            retry = 0;

            //缓存完毕
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1700");
            ReportHelper.getInstance().reportVideo(builder);

        }

        // Runs on both hit and miss, so each successful readiness query also preloads any configs
        // still not ready.
        downloadVideoAd();
        // Stored so that show can skip a second cache lookup for this block.
        cacheReadyMap.put(ourBlockId, isCacheReady);
        Log.d(TAG, "isReady() " + ourBlockId + " expend " + (System.currentTimeMillis() - isReadyStart) + "ms");
        return isCacheReady;
    }

    /**
     * Shows an ad for our block id. It trusts cacheReadyMap or rechecks the cache, validates
     * parameters, network and show limit, then delegates to a platform chosen by priority config
     * or random selection.
     */
    public void show(Activity activity, String ourBlockId) {

        Log.i(TAG, "---------------ValretixVideoAd show---------------");
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }
        if (!isInit) {
            Log.e(TAG, "ValretixVideoAd is not initialized");
            return;
        }
        if(ValretixAdsConfig.DEV_MODE){
            Date curDate = new Date(System.currentTimeMillis());
            String str = ClientProperties.sSimpleDateFormat.format(curDate);
            AcceptanceTools.getInstance().setInterfaceInfo(str + " ValretixVideoAd show: " + ourBlockId+ "\n\n");
        }
        // Without a stored true result the cache is checked directly. If that also fails, show
        // returns silently, with no listener callback.
        if (!cacheReadyMap.containsKey(ourBlockId) || !cacheReadyMap.get(ourBlockId)) {
            Log.e(TAG, "We strongly recommend calling the getCacheReady method first!");
            if (getConfigProcessor() == null || !getConfigProcessor().getCacheReady(ourBlockId)){
                return;
            }
        }

        // From here on, every rejection calls onAdsDismissed and then onAdsFailure, in that order.
        if (activity == null || TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "show param error");
            if (mValretixAdsListener != null) {
                mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.ERROR);
                mValretixAdsListener.onAdsFailure(ourBlockId, ValretixAdsError.SHOW_ERROR, "show param error");
            }
            return;
        }

        // 判断是否有网络
        if (!NetworkUtil.isConnected(mContext)) {
            Log.w(TAG, "network connection failed");
            if (mValretixAdsListener != null) {
                mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.ERROR);
                mValretixAdsListener.onAdsFailure(ourBlockId, ValretixAdsError.SHOW_ERROR, "network error");
            }
            return;
        }

        // 判断当前广告位是否超过展示频率限制
        if (!checkBlockLimit(ourBlockId)) {
            Log.w(TAG, "over than show limit");
            if (mValretixAdsListener != null) {
                mValretixAdsListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.SKIPPED);
                mValretixAdsListener.onAdsFailure(ourBlockId, ValretixAdsError.SHOW_ERROR, "show limit over");
            }
            return;
        }
        // 是否由优先策略命中平台
        ThirdPartyBlockInfo info =
                getConfigProcessor().getThirdPartyBlockInfos().get(ourBlockId);

        // A priority config, when one is chosen, wins over the random strategy and shows using its
        // own third-party block id.
        if (info != null) {
            ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig =
                    getConfigProcessor().chosePrioritBlockConfig(info.getPrioritConfig());
            if (prioritBlockConfig != null) {
                BaseVideoPlatform platform = VideoFactory.getInstance().
                        getPlatform(prioritBlockConfig.getThirdPartyName());
                platform.show(activity, prioritBlockConfig.getThirdPartyBlockId(), ourBlockId);
                return;
            }
        }
        // 进行随机策略筛选最终平台
        ThirdPartyAppInfo appInfo = getConfigProcessor().choseLuckyPlatformNew(ourBlockId);

        // Each failure branch below only logs; no listener callback is made.
        if (appInfo != null) {
            ThirdPartyBlockInfo blockInfo =
                    getConfigProcessor().getThirdPartyBlockInfos().get(ourBlockId);

            if (blockInfo != null) {
                if (blockInfo.getConfigs() != null && !blockInfo.getConfigs().isEmpty()) {
                    // Every config whose third-party name equals the chosen platform's is passed
                    // to that platform together with that config's third-party block id.
                    for (ThirdPartyBlockInfo.BlockConfig config : blockInfo.getConfigs()) {
                        if (!TextUtils.isEmpty(appInfo.getThirdPartyName())
                                && !TextUtils.isEmpty(config.getThirdPartyName())) {
                            if (appInfo.getThirdPartyName().equals(config.getThirdPartyName())) {
                                String configThirdPartyId = config.getThirdBlockId();
                                BaseVideoPlatform platform = VideoFactory.getInstance().
                                        getPlatform(appInfo.getThirdPartyName());
                                platform.show(activity, configThirdPartyId, ourBlockId);
                            }
                        } else {
                            Log.e(TAG, "info.getName is null or config.get3rdName is null");
                        }
                    }
                } else {
                    Log.e(TAG, "blockInfo.getConfigs() is Empty");
                }
            } else {
                Log.e(TAG, "blockInfo is null");
            }
        } else {
            Log.e(TAG, "info is null");
        }
        // Cleared so the next show must see a fresh true from isReady or pass the direct cache
        // check.
        cacheReadyMap.put(ourBlockId, false);
    }

    /**
     * Requests the remote config for type 1, the same value getConfigProcessor passes. The
     * callback reports event type 02, refreshes the manager's third-party list and then preloads.
     * It is called at construction, on reconnect without stored config, and after every video
     * start.
     */
    private void syncConfig() {
        AdConfigRequestListener listener = new AdConfigRequestListener() {
            @Override
            public void onFinished(String config) {
                if (ValretixAdsConfig.DEV_MODE){
                    // In dev mode the acceptance tools open on the construction activity each time
                    // a sync finishes.
                    AcceptanceTools.getInstance().open(mActivity);
                }
                //配置拉取成功上报
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("02");
                ReportHelper.getInstance().reportVideo(builder);

                // Called before downloadVideoAd, in the same order onMessageReceived uses.
                getConfigProcessor().getThirdPartyList();
                downloadVideoAd();
            }
        };

        AdConfigAnalysis.getInstance().syncConfig(mContext, mAppKey, 1, null, IdsUtil.getChannel(mContext), adList, listener);
    }


    /**
     * Preloading is allowed when no global config or manager exists. A supportNetworkType of 0
     * restricts it to WiFi, and any other value allows any connected network.
     */
    private boolean checkGlobalEnv() {
        VideoConfigManager configProcessor = getConfigProcessor();
        GlobalConfig globalConfig = configProcessor == null ? null : configProcessor.getGlobalConfig();
        if (globalConfig != null) {
            // 判断是否只允许在WiFi下预加载
            if (globalConfig.getSupportNetworkType() == 0) {
                // Example: with supportNetworkType 0 on a cellular connection this returns false,
                // so downloadVideoAd skips all preloading.
                if (NetworkUtil.NetworkType.NETWORK_WIFI != NetworkUtil.getNetworkType(mContext)) {
                    Log.w(TAG, "Preload does not support the cellular network");
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 预拉取广告素材
     */
    private void downloadVideoAd() {
        // 首先check 一下全局参数中和预拉取相关的参数
        if (!checkGlobalEnv()) {
            return;
        }

        // Preloading also stops when no manager or no third-party app info is available.
        VideoConfigManager configProcessor = getConfigProcessor();
        if (configProcessor == null) {
            return;
        }
        Map<String, ThirdPartyAppInfo> appInfoMap = configProcessor.getThirdPartyAppInfo();
        if (appInfoMap == null || appInfoMap.isEmpty()) {
            return;
        }

        // Priority configs still not ready are preloaded first. The normal not-ready configs are
        // used when there are none or after more than 3 consecutive isReady misses. For example,
        // two pending priority configs with retry at 2 preload only those two, while the same
        // state with retry at 4 preloads the normal list instead.
        List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs =
                configProcessor.getNotReadyPriorit();

        if (prioritBlockConfigs.isEmpty() || retry > 3) {

            List<ThirdPartyBlockInfo.BlockConfig> normalConfigs =
                    configProcessor.getNotReadyPlatformNew();
            if (!normalConfigs.isEmpty()) {
                for (ThirdPartyBlockInfo.BlockConfig config : normalConfigs) {

                    if (config != null) {
                        String thirdPartyName = config.getThirdPartyName();
                        String thirdBlockId = config.getThirdBlockId();
                        // Each config's app info is looked up by third-party name, and the config
                        // is tagged NORMAL so its start updates the plain platform limit key.
                        downloadAdResource(appInfoMap.get(thirdPartyName), thirdBlockId, configProcessor, NORMAL);
                    }
                }
            }

        } else {
            for (ThirdPartyBlockInfo.PrioritBlockConfig prioritConfig : prioritBlockConfigs) {
                if (prioritConfig != null) {
                    String thirdPartyName = prioritConfig.getThirdPartyName();
                    String thirdBlockId = prioritConfig.getThirdPartyBlockId();
                    // Tagged PRIORIT so its start updates the platform's "priorit" limit key.
                    downloadAdResource(appInfoMap.get(thirdPartyName), thirdBlockId, configProcessor, PRIORIT);
                }
            }
        }
    }

    /**
     * 为单个平台预加载广告素材
     */
    private void downloadAdResource(ThirdPartyAppInfo info,
                                    String thirdBlockId,
                                    VideoConfigManager config,
                                    final int type) {

        // Prepares one platform's preload: it creates the platform if needed, skips it on certain
        // status codes, and builds the secret string passed on.
        if (config.getThirdPartyBlockInfos().isEmpty()) {
            Log.e(TAG, "getBlockInfoMap is null");
            return;
        }
        String thirdPartyName = info.getThirdPartyName();
        if (TextUtils.isEmpty(thirdPartyName)) {
            Log.e(TAG, "info.getName() is null");
            return;
        }

        // Creates the platform lazily, so later lookups in show and in the static lifecycle
        // methods find this instance.
        if(VideoFactory.getInstance().getPlatform(thirdPartyName)==null){
            VideoFactory.getInstance().createAdPlatform(thirdPartyName);
        }

        // Status codes 1 and 2 both stop the preload; any other status lets it proceed.
        final int status = VideoFactory.getInstance().getPlatform(thirdPartyName).getStatusCode();
        if (status == 1) {
            return;
        }
        if (status == 2) {
            return;
        }

        String appSecret;

        // 以_YS结尾的平台，appsecret需打包成JSON
        if (thirdPartyName.endsWith("_YS") && config.getGlobalConfig() != null) {
            JSONObject customize = new JSONObject();
            try {
                customize.put(
                        "appSecret", info.getThirdPartyAppsecret());
                customize.put(
                        "time",
                        config.getGlobalConfig().getTemplateShowTime());
                customize.put(
                        "htmlUrl",
                        config.getGlobalConfig().getTemplateUrl());
                appSecret = customize.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON failure sends an empty secret instead of aborting the preload.
                appSecret = "";
            }
        } else {
            appSecret = info.getThirdPartyAppsecret();
        }

        platformPreload(thirdPartyName, info.getThirdPartyAppkey(),
                thirdBlockId, appSecret, type);

    }


    /**
     * Starts a platform preload whose listener translates platform video events into
     * IValretixAdsListener calls. Nothing happens while no activity is held.
     */
    private void platformPreload(String thirdPartyName,
                                 String appKey,
                                 final String thirdBlockId,
                                 String appSecret,
                                 final int type) {
        if (mActivity != null) {
            VideoFactory.getInstance().getPlatform(thirdPartyName).preload(
                    mActivity, appKey, thirdBlockId, appSecret, new VideoEventListener() {

                        @Override
                        public void onVideoFailed(String blockId, ValretixAdsError error, String msg) {
                            if (mValretixAdsListener != null) {
                                // The platform's own error and message are replaced by
                                // INTERNAL_ERROR and "video error".
                                mValretixAdsListener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR,"video error");
                            }
                        }

                        @Override
                        public void onVideoStarted(String blockId,String platformName) {
                            if (mValretixAdsListener != null) {
                                mValretixAdsListener.onAdsPresent(blockId);
                            }

                            // 自身的频率控制
                            ShowLimitHelper.updateShowLimit(blockId);

                            // 第三方展示网络
                            if (type == PRIORIT) {
                                ShowLimitHelper.updateShowLimit("video" + platformName
                                        + "priorit");
                            } else {
                                // 非优先策略的广告，统一更新
                                ShowLimitHelper.updateShowLimit("video" + platformName);
                            }

                            // Each start fetches the config again, and its callback triggers
                            // another preload round.
                            syncConfig();
                        }

                        @Override
                        public void onVideoFinished(String blockId,boolean isSuccess) {
                            if (mValretixAdsListener != null) {
                                // A successful finish maps to COMPLETED and any other finish to
                                // SKIPPED.
                                if (isSuccess) {
                                    mValretixAdsListener.onAdsDismissed(blockId, ValretixAds.FinishState.COMPLETED);
                                } else {
                                    mValretixAdsListener.onAdsDismissed(blockId, ValretixAds.FinishState.SKIPPED);
                                }
                            }
                        }

                        @Override
                        public void onVideoClick(String blockId) {
                            if (mValretixAdsListener != null) {
                                mValretixAdsListener.onAdsClick(blockId);
                            }
                        }

                        @Override
                        public void onVideoReady(String blockId) {
                            if (mValretixAdsListener != null) {
                                mValretixAdsListener.onAdsReady(blockId);
                            }
                        }

                        @Override
                        public void onPlayFailed(String blockId) {
                            if (mValretixAdsListener != null) {
                                // A play failure only reports dismissal with ERROR; onAdsFailure
                                // is not called.
                                mValretixAdsListener.onAdsDismissed(blockId, ValretixAds.FinishState.ERROR);
                            }
                        }
                    });
        }
    }

    /**
     * Reacts only to the connectivity-change action while a network is connected. With stored
     * global config and block info it preloads from the existing config; otherwise it fetches the
     * config again. Other messages are ignored, and only null is logged.
     */
    public void onMessageReceived(String msgInfo) {

        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds onMessageReceived is not initialized");
            return;
        }
        if (!isInit) {
            Log.e(TAG, "ValretixVideoAd onMessageReceived is not initialized");
            return;
        }
        if (msgInfo != null) {
            if (msgInfo.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkUtil.isConnected(mContext)) {
                    // getGlobalConfig returns an empty string when nothing is stored, so an empty
                    // value counts as no config here.
                    if (!TextUtils.isEmpty(getGlobalConfig())
                            && getConfigProcessor() != null
                            && getConfigProcessor().getAppBlockInfo() != null) {
                        LogUtil.i(TAG, "Have network, have config, downloadVideoAd");
                        getConfigProcessor().getThirdPartyList();
                        downloadVideoAd();
                    } else {
                        LogUtil.i(TAG, "Have network, syncConfig");
                        syncConfig();
                    }
                }
            }
        } else {
            Log.w(TAG, "onMessageReceived params error!!!");
        }
    }

    /**
     * Same per-block show-limit check that isReady applies, read from the config manager.
     */
    private boolean checkBlockLimit(String blockId) {
        return getConfigProcessor().impressionLimitNew(blockId);
    }

    /**
     * Fetches the type-1 manager from AdConfigAnalysis and caches it. If the lookup throws, it
     * prints the trace and returns null, and the field stays null so the next call tries again;
     * callers must handle null.
     */
    private VideoConfigManager getConfigProcessor() {
        if (mVideoConfigManager == null) {
            try {
                mVideoConfigManager =
                        (VideoConfigManager) AdConfigAnalysis.getInstance().
                                getConfigProcessor(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mVideoConfigManager;
    }

    /**
     * Reads "video_global_config" from the private "ValretixAds" preferences file.
     */
    private String getGlobalConfig() {
        // Returns null without a context, and an empty string when the key was never stored.
        if (mContext == null) {
            return null;
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences
                ("ValretixAds", Context.MODE_PRIVATE);
        return sharedPreferences.getString(
                "video_global_config", "");
    }
}
