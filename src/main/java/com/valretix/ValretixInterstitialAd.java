/*
 * Loads and shows interstitial ads from third-party ad platforms through one registered instance
 * per process. The constructor registers the instance, reports an init event and starts a config
 * sync; preloading through downloadAd begins only when that sync finishes. isReady passes a chain
 * of checks (SDK init, loaded config, non-empty block ID, network, rate split, impression limit),
 * asks the config manager whether a cache is ready, stores the answer in cacheReadyMap and
 * preloads again. show reads cacheReadyMap, prefers a priority config and otherwise uses the
 * platform from choseLuckyPlatform, then shows through InterstitialFactory's platform object. The
 * retry counter, shared by isReady and downloadAd, decides whether priority or normal blocks are
 * preloaded.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.InterstitialConfigManager;
import com.valretix.factory.InterstitialFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.interstitial.BasePlatform;
import com.valretix.properties.ClientProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the first instance created after ValretixAds is initialized is registered under "interstitial"
 * in ClientProperties.sdkMap. Any later instance returns from the constructor before isInit is
 * set, so its isReady always returns false and its show does nothing.
 */
public class ValretixInterstitialAd{
    private static final String TAG = "ValretixAds_ValretixInterstitialAd";
    /**
     * NORMAL and PRIORIT mark which preload path started a platform; platformPreload captures the
     * value so onAdShow can pick the matching per-platform counter key.
     */
    private static final int NORMAL = 2;
    private static final int PRIORIT = 1;
    private Activity mActivity;
    private String mAppkey;
    private Context mAppContext;
    private InterstitialConfigManager mInterstitialConfigManager;
    /**
     * Filled once by InterstitialFactory.judgeThirdPartyPlatform in the constructor and sent with
     * every config sync.
     */
    private String adsList = "";
    /**
     * Counts consecutive isReady calls that found no cache and is reset to 0 on a hit. downloadAd
     * preloads priority blocks only while retry is at most 3; after the fourth miss in a row retry
     * is 4 and the normal blocks are preloaded instead.
     */
    private int retry = 0;
    /**
     * Last isReady answer per block ID. show skips its isReady fallback when the entry is true,
     * and the normal path sets it back to false after a show attempt so the next show checks
     * again; the priority path returns before that reset.
     */
    private HashMap<String, Boolean> cacheReadyMap = new HashMap<>();
    /**
     * Set only by initMoudule; isReady, show and onMessageReceived return early while it is false.
     */
    private boolean isInit;

    /**
     * 初始化插屏广告模块
     * 
     * @param activity 当前运行的activity，不能为null
     */
    public ValretixInterstitialAd(Activity activity) {
        Log.i("ValretixAds_PRODUCT_INFO", "author:sdkdev email:sdkdev@mail.example version:3.7.0 productName:ValretixInterstitialAd");
        LogUtil.i(TAG, "---------------ValretixInterstitialAd init---------------");
        // Returning here leaves the instance unregistered and isInit false.
        if(!ValretixAds.isInit()){
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }

        // The registration check comes before the activity check, so a null activity gives the
        // slot back before throwing.
        if(ClientProperties.sdkMap.containsKey("interstitial")){
            return;
        }else{
            ClientProperties.sdkMap.put("interstitial", this);
        }
        // In DEV_MODE a timestamped line is added to AcceptanceTools interface info; isReady and
        // show do the same for their calls.
        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String dateStr = ClientProperties.sSimpleDateFormat.format(date);
            dateStr += " ValretixInterstitialAd 初始化" + "\n\n";
            AcceptanceTools.getInstance().setInterfaceInfo(dateStr);
        }
        if (activity == null) {
            ClientProperties.sdkMap.remove("interstitial");
            throw new IllegalArgumentException("Activity is expired!");
        }
        this.mActivity = activity;
        // The app key and context come from ClientProperties, not from the activity, so
        // mAppContext can differ from the activity's context.
        this.mAppkey = ClientProperties.getAppKey();
        this.mAppContext = ClientProperties.getApplicationContext();
        adsList = InterstitialFactory.judgeThirdPartyPlatform();
        initMoudule();
        // Nothing is preloaded before the sync's onFinished callback calls downloadAd.
        syncConfig();
    }

    /**
     * 获取插屏缓存广告是否准备完毕
     * 
     * 在广告中返回true之后才可以进行广告展示
     * 
     * @param blockId 插屏广告位ID
     * @return true代表有缓存广告准备就绪、可以展示
     */
    public boolean isReady(String blockId) {
        // Applies the rate split; only show's fallback passes false.
        return isReady(blockId, true);
    }

    /**
     * 获取插屏缓存广告是否准备完毕
     * 
     * 在广告中返回true之后才可以进行广告展示
     * 
     * @param blockId 插屏广告位ID
     * @param needRate 是否需要进行分流；true-进行、false-不进行
     * @return true代表有缓存广告准备就绪、可以展示
     */
    public boolean isReady(String blockId, boolean needRate) {
        LogUtil.i(TAG, "---------------isReady getCacheReady---------------");
        if(!ValretixAds.isInit()){
            Log.e(TAG, "ValretixAds is not initialized");
            return false;
        }

        if(!isInit){
            Log.e(TAG, "ValretixInterstitialAd is not initialized");
            return false;
        }

        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String dateStr = ClientProperties.sSimpleDateFormat.format(date);
            dateStr += " ValretixInterstitialAd isReady: " + blockId + "\n\n";
            AcceptanceTools.getInstance().setInterfaceInfo(dateStr);
        }
        // The manager is fetched lazily, and all three config parts must be loaded; a missing part
        // returns false without a report.
        InterstitialConfigManager configProcessor = getConfigProcessor();
        if (configProcessor == null || configProcessor.getAppBlockInfo() == null
                || configProcessor.getThirdPartyAppInfo() == null
                || configProcessor.getThirdPartyBlockInfos() == null) {
            return false;
        }
        // An empty block ID is reported as event type 1701 before returning false.
        if (TextUtils.isEmpty(blockId)) {
            Log.e(TAG, "getCacheReady param error");
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId).setEventType("1701");
            ReportHelper.getInstance().reportInterstitial(builder);
            return false;
        }

        if(mAppContext == null){
            return false;
        }
        // Offline calls are reported as event type 1703 and never change retry or cacheReadyMap.
        if (!ContextUtil.isNetworkConnected(mAppContext)) {
            Log.w(TAG, "getCacheReady network connection failed");
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId).setEventType("1703");
            ReportHelper.getInstance().reportInterstitial(builder);
            return false;
        }

        // With needRate false, judgeBlockIsAllow is skipped and only the impression limit and
        // cache state decide.
        if (needRate && !configProcessor.judgeBlockIsAllow(blockId)) {
            Log.w(TAG, "judge block rate not pass");
            return false;
        }

        // A block over its impression limit returns false before the cache is checked, so retry is
        // left unchanged.
        if(!configProcessor.impressionLimit(blockId)){
            Log.w(TAG, "judge block show limit not pass");
            return false;
        }

        // Report when the cache is ready, otherwise count a retry; preloading runs either way
        boolean isAdReady = configProcessor.getCacheReady(blockId);
        if (!isAdReady) {
            Log.w(TAG, blockId + " not cache ready");
            retry++;
        } else {
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId).setEventType("1700");
            ReportHelper.getInstance().reportInterstitial(builder);
            retry = 0;
        }

        // Runs after retry is updated, so this call's miss or hit already counts when downloadAd
        // chooses priority or normal preloading.
        downloadAd();

        cacheReadyMap.put(blockId, isAdReady);
        return isAdReady;
    }

    /**
     * 展示插屏广告
     * 
     * 在广告返回getCacheReady判断该adkey对应广告是否准备就绪后，开发者调用show传入adkey进行对应插屏广告展示
     * 
     * @param activity 当前运行的activity
     * @param blockId 插屏广告位ID
     */
    public void show(final Activity activity, String blockId) {
        LogUtil.i(TAG, "---------------ValretixInterstitialAd show---------------");
        if(!ValretixAds.isInit()){
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }
        
        if(!isInit){
            Log.e(TAG, "ValretixInterstitialAd is not initialized");
            return;
        }

        // A missing or false entry falls back to isReady without the rate split; if that is still
        // false nothing is shown. A true entry skips every isReady check, and the network and
        // limit checks below run again.
        if (!cacheReadyMap.containsKey(blockId) || !cacheReadyMap.get(blockId)) {
            Log.e(TAG, "We strongly recommend calling the getCacheReady method before the show method!");
            if (!isReady(blockId, false)) {
                return;
            }
        }

        if (ValretixAdsConfig.DEV_MODE) {
            Date date = new Date(System.currentTimeMillis());
            String dateStr = ClientProperties.sSimpleDateFormat.format(date);
            dateStr += " ValretixInterstitialAd show: " + blockId + "\n\n";
            AcceptanceTools.getInstance().setInterfaceInfo(dateStr);
        }

        if (activity == null || TextUtils.isEmpty(blockId)) {
            Log.e(TAG, "show param error");
            return;
        }

        // Connectivity is checked again through the activity's application context, since it may
        // have dropped after isReady.
        if (!ContextUtil.isNetworkConnected(activity.getApplicationContext())) {
            Log.w(TAG, "show network connection failed");
            return;
        }

        // The impression limit is checked again because an impression between isReady and show may
        // have used up the limit.
        if(!checkBlockLimit(blockId)){
            Log.w(TAG, "over than show limit");
            return;
        }
        ThirdPartyAppInfo thirdPartyPlatformInfoBean;

        // getConfigProcessor is non-null here because the limit check above already dereferenced
        // it.
        ThirdPartyBlockInfo blockInfo = getConfigProcessor().getThirdPartyBlockInfos().get(blockId);
        if (null != blockInfo) {
            // When a priority config is chosen, show returns after it even if the factory has no
            // platform for it, so the normal path is never tried for that call.
            ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig = getConfigProcessor().chosePrioritBlockConfig(
                    blockId, blockInfo.getPrioritConfig());

            if (null != prioritBlockConfig) {
                BasePlatform platform = InterstitialFactory.getPlatform(blockId, prioritBlockConfig.getThirdPartyName());
                if (platform != null) {
                    platform.show(activity, prioritBlockConfig.getThirdPartyBlockId(), blockId);
                }
                return;
            }
        }

        // Every config of the block whose third-party name equals the chosen platform's name gets
        // a show call; configs with an empty name are logged and skipped.
        thirdPartyPlatformInfoBean = getConfigProcessor().choseLuckyPlatform(blockId);
        if (thirdPartyPlatformInfoBean != null) {
            Log.d(TAG, "thirdPartyPlatformInfoBean-->" + thirdPartyPlatformInfoBean);

            if (blockInfo != null) {
                if (blockInfo.getConfigs() != null && !blockInfo.getConfigs().isEmpty()) {
                    List<ThirdPartyBlockInfo.BlockConfig> configs = blockInfo.getConfigs();

                    for (ThirdPartyBlockInfo.BlockConfig config : configs) {
                        if (!TextUtils.isEmpty(thirdPartyPlatformInfoBean.getThirdPartyName())
                                && !TextUtils.isEmpty(config.getThirdPartyName())) {
                            if (thirdPartyPlatformInfoBean.getThirdPartyName().equals(config.getThirdPartyName())) {
                                String thirdPartyPlatBlockID = config.getThirdBlockId();
                                BasePlatform platform = InterstitialFactory.getPlatform(blockId,
                                        config.getThirdPartyName());
                                if (platform != null) {
                                    platform.show(activity, thirdPartyPlatBlockID, blockId);

                                }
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
        // Resets the entry so the next show goes through isReady again.
        cacheReadyMap.put(blockId, false);
    }

    /**
     * Reports event type 15 once per instance; the isInit guard turns later calls into no-ops.
     */
    private void initMoudule() {
        if(!isInit){
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("15");
        ReportHelper.getInstance().reportInterstitial(builder);
        
        isInit = true;
        }
    }

    /**
     * A supportNetworkType of 0 limits preloading to wifi. Any other value, or a missing global
     * config or manager, allows any network.
     */
    private boolean checkGlobalEnv() {
        InterstitialConfigManager configProcessor = getConfigProcessor();
        GlobalConfig globalConfig = configProcessor == null ? null : configProcessor.getGlobalConfig();

        boolean ret = true;
        if (globalConfig != null && globalConfig.getSupportNetworkType() == 0) {
            // With supportNetworkType 0, a device on cellular gets false here, so downloadAd
            // returns without preloading.
            if (ContextUtil.getSimpleNetwork(this.mAppContext).equals("wifi")) {
                ret = true;
            } else {
                Log.w(TAG, "Preload does not support the cellular network");
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Preloads every block the manager lists as not ready, using one of two lists; each entry goes
     * through downloadAdResource, which skips entries it cannot resolve.
     */
    private void downloadAd() {
        if (!checkGlobalEnv()) {
            return;
        }
        InterstitialConfigManager configProcessor = getConfigProcessor();
        if (configProcessor == null) {
            return;
        }
        Map<String, ThirdPartyAppInfo> thirdPartyPlatformInfoMap = configProcessor.getThirdPartyAppInfo();

        if (thirdPartyPlatformInfoMap == null || thirdPartyPlatformInfoMap.isEmpty()) {
            return;
        }
        List<PrioritPlatformBean> prioritNotReadyBlockList = configProcessor.getNotReadyPriorit();
        // The priority list is used only while it is non-empty and retry is 0 to 3; an empty
        // priority list or retry of 4 or more switches to the normal list.
        if (!prioritNotReadyBlockList.isEmpty() && 3 >= retry) {
            for (PrioritPlatformBean info : prioritNotReadyBlockList) {
                List<ThirdPartyBlockInfo.PrioritBlockConfig> rConfigList = info.getList();
                
                for (ThirdPartyBlockInfo.PrioritBlockConfig rConfig : rConfigList) {
                    if (null != rConfig) {
                        String thirdPartyName = rConfig.getThirdPartyName();
                        String thirdPartyBlockID = rConfig.getThirdPartyBlockId();
                        // The app info is looked up by third-party name and may be null when the
                        // name is not in the map; downloadAdResource then returns at once.
                        ThirdPartyAppInfo appInfo = thirdPartyPlatformInfoMap.get(thirdPartyName);

                        downloadAdResource(appInfo, thirdPartyBlockID, info.getOurBlockId(), PRIORIT);
                    }
                }

            }
        } else {
            List<NormalPlatformBean> normalNotReadyBlockList = configProcessor.getNotReadyNormal();
            if (!normalNotReadyBlockList.isEmpty()) {
                for (NormalPlatformBean info : normalNotReadyBlockList) {
                    List<ThirdPartyBlockInfo.BlockConfig> retainConfList = info.getList();
                    for (ThirdPartyBlockInfo.BlockConfig rConfig: retainConfList) {
                        if (null != rConfig) {
                            String thirdPartyName = rConfig.getThirdPartyName();
                            String thirdBlockId = rConfig.getThirdBlockId();
                            ThirdPartyAppInfo appInfo = thirdPartyPlatformInfoMap.get(thirdPartyName);
                            downloadAdResource(appInfo, thirdBlockId, info.getOurBlockId(), NORMAL);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reuses the platform object the factory already holds for this block and platform name and
     * creates one only when none exists; if creation also returns null, nothing is preloaded.
     */
    private void downloadAdResource(ThirdPartyAppInfo appInfo, String thirdPartyBlockID, String blockId, int type) {
        if (appInfo == null || getConfigProcessor() == null || getConfigProcessor().getThirdPartyAppInfo() == null) {
            return;
        }
        String thirdPartyName = appInfo.getThirdPartyName();
        BasePlatform platform = InterstitialFactory.getPlatform(blockId, thirdPartyName);
        if (platform == null) {
            platform = InterstitialFactory.createPlatform(blockId, thirdPartyName);
            if (platform == null) {
                return;
            }
        }
        
        // check cache status, skip status codes 1 and 2
        int statusCode = platform.getStatusCode(blockId);
        if (statusCode == 1) {
            return;
        }
        if(statusCode == 2){
            return;
        }
        
        String appSecret;
        // Platforms whose name ends in "_YS" receive a JSON string holding appSecret, time and
        // htmlUrl instead of the raw secret, when a global config is stored. If building the JSON
        // fails, an empty string is passed.
        if (thirdPartyName.endsWith("_YS") && getConfigProcessor().getGlobalConfig() != null) {
            try {
                JSONObject cfg = new JSONObject();
                cfg.put("appSecret", appInfo.getThirdPartyAppsecret());
                GlobalConfig gcfg = getConfigProcessor().getGlobalConfig();
                cfg.put("time", gcfg.getTemplateShowTime());
                cfg.put("htmlUrl", gcfg.getTemplateUrl());
                appSecret = cfg.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                appSecret = "";
            }
        } else {
            appSecret = appInfo.getThirdPartyAppsecret();
        }
        // The key, secret and both block IDs are passed on so the platform receives the
        // third-party block ID for loading and the block ID for callbacks.
        String appKey = appInfo.getThirdPartyAppkey();
        platformPreload(platform, appKey, thirdPartyBlockID, blockId, appSecret, type);
    }

    /**
     * Runs from the constructor, from onMessageReceived when config is missing, and after every ad
     * close; each finished sync reports event type 02 and preloads again.
     */
    private void syncConfig() {
        AdConfigRequestListener listener = new AdConfigRequestListener() {
            @Override
            public void onFinished(String content) {
                if (ValretixAdsConfig.DEV_MODE) {
                    // In DEV_MODE the acceptance tool is opened on the activity given to the
                    // constructor.
                    AcceptanceTools.getInstance().open(mActivity);
                }
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("02");
                ReportHelper.getInstance().reportInterstitial(builder);
                downloadAd();
            }
        };
        
        // Processor type 2 matches the type getConfigProcessor casts to InterstitialConfigManager.
        AdConfigAnalysis.getInstance().syncConfig(mAppContext, mAppkey, 2, null,
                IdsUtil.getChannel(mAppContext), adsList, listener);
    }

    /**
     * 检查网络到来时候的状态
     *
     * @param action 来的是什么消息
     */
    public void onMessageReceived(String action) {
        if(!ValretixAds.isInit()){
            Log.e(TAG, "ValretixAds onMessageReceived is not initialized");
            return;
        }
        
        if(!isInit){
            Log.e(TAG, "ValretixInterstitialAd onMessageReceived is not initialized");
            return;
        }
        
        if (action == null) {
            LogUtil.w(TAG, "onMessageReceived params error!!!");
            return;
        }

        // Only connectivity broadcasts are handled, and only when the device is connected; any
        // other action does nothing.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (ContextUtil.isNetworkConnected(mAppContext)) {
            	// A stored global config plus loaded block info means only preloading is needed;
            	// otherwise the config is synced again, which preloads when it finishes.
            	if (!TextUtils.isEmpty(getGlobalConfig()) && getConfigProcessor() != null && getConfigProcessor().getAppBlockInfo() != null) {
                    LogUtil.i(TAG, "Have network, have config, downloadAd");
                    downloadAd();
                } else {
                    LogUtil.i(TAG, "Have network, syncConfig");
                    syncConfig();
                }
            }
        }
    }

    /**
     * The manager is fetched and cast once and kept in the field. If the call throws or returns
     * null, the field stays null and the next call tries again.
     */
    private InterstitialConfigManager getConfigProcessor() {
        if (mInterstitialConfigManager == null) {
            try {
                mInterstitialConfigManager = (InterstitialConfigManager) AdConfigAnalysis.getInstance()
                        .getConfigProcessor(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mInterstitialConfigManager;
    }
    
    /**
     * Returns null without a context and an empty string when the key is absent; TextUtils.isEmpty
     * treats both as no stored config.
     */
    private String getGlobalConfig(){
    	if(mAppContext == null){
    		return null;
    	}
    	
    	SharedPreferences preferences = mAppContext.getSharedPreferences("ValretixAds", Context.MODE_PRIVATE);
    	return preferences.getString("interstitial_global_config", "");
    }
    
    private boolean checkBlockLimit(String blockId){
        // Unlike isReady, no null check is made on the manager, so callers must have confirmed it
        // is loaded.
        return getConfigProcessor().impressionLimit(blockId);
    }

    private void platformPreload(BasePlatform platform, String appKey, String thirdPartyBlockID, String blockId, String appSecret, final int type) {
        // The listener only logs except for impression counting and closing, so readiness is still
        // read from the config manager, not from onCacheReady.
        platform.preload(mActivity, appKey, thirdPartyBlockID, appSecret, blockId, new InterstitialAdEventListener() {
            @Override
            public void onCacheReady(String adKey) {
                LogUtil.d(TAG, "onCacheReady:" + adKey);
            }

            @Override
            public void onAdShow(String adKey, String platformName) {
                LogUtil.d(TAG, "onAdShow:" + adKey);
                // Each impression updates a per-adKey counter and a per-platform counter. For
                // platformName "P1" the platform key is "interstitialP1priorit" on the priority
                // path and "interstitialP1" on the normal path.
                ShowLimitHelper.updateShowLimit(adKey);
                if(type == PRIORIT){
                    ShowLimitHelper.updateShowLimit("interstitial" + platformName + "priorit");
                }else{
                    ShowLimitHelper.updateShowLimit("interstitial" + platformName);
                }
            }

            @Override
            public void onAdClose(String adKey) {
                LogUtil.d(TAG, "onAdClose:" + adKey);
                // Closing an ad sets ValretixAdsConfig.adviewStatus and starts a new config sync,
                // whose callback preloads the next ads.
                ValretixAdsConfig.adviewStatus = true;
                syncConfig();
            }

            @Override
            public void onAdFailed(String adKey, ValretixAdsError error, String message) {
                LogUtil.d(TAG, "onAdFailed:" + adKey + "   " + error + "   " + message);
            }

            @Override
            public void onAdClick(String adKey) {
                LogUtil.d(TAG, "onAdClick:" + adKey);
            }
        });
    }

}
