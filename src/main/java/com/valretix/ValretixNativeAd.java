/*
 * Lets the game pull preloaded native ads by block id and report each ad's exposure, click and
 * close back to the adapter that loaded it. Construction registers the instance, stores the block
 * list and starts a config sync of ad type 3. Each finished sync, each fetch and each close calls
 * downloadAd, which creates adapters keyed by block id and platform name and preloads the ones
 * that are neither loading nor loaded. Every public call first passes checkInit, so an instance
 * that never finished construction answers null or does nothing.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.Utils;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.InterstitialConfigManager;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.nativead.BaseNativePlatform;
import com.valretix.platform.nativead.OppoNative;
import com.valretix.properties.ClientProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native ads for the block ids the game lists. Only the first instance created after ValretixAds is
 * initialized is registered under "native" in ClientProperties.sdkMap; a later instance stays
 * uninitialized and gives no ad. The config of ad type 3 has the interstitial's form, so it is kept
 * in an InterstitialConfigManager; each block preloads every platform its configs name.
 */
public class ValretixNativeAd {
    private static final String TAG = "ValretixAds_ValretixNativeAd";
    /**
     * The activity given at construction; every preload and exposure uses it, not whichever
     * activity is current at call time.
     */
    private Activity mActivity;
    private String mAppkey;
    private Context mAppContext;
    private InterstitialConfigManager mNativeConfigManager;
    /**
     * Fixed after construction; downloadAd walks it in this order, and a block id missing from it
     * is never preloaded.
     */
    private List<String> mBlockIds = new ArrayList<>();
    /** One adapter per block id and platform name, as the adapters hold one ad each. */
    private Map<String, BaseNativePlatform> mPlatforms = new HashMap<>();
    /**
     * Set only at the end of a constructor that got past every early return and the null-activity
     * check.
     */
    private boolean isInit;

    /**
     * 初始化原生广告模块
     *
     * @param activity 当前运行的activity，不能为null
     * @param list 需要预加载的原生广告位ID
     */
    public ValretixNativeAd(Activity activity, List<String> list) {
        Log.i("ValretixAds_PRODUCT_INFO", "author:sdkdev email:sdkdev@mail.example version:3.7.0 productName:ValretixNativeAd");
        LogUtil.i(TAG, "---------------ValretixNativeAd init---------------");
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            return;
        }
        if (ClientProperties.sdkMap.containsKey("native")) {
            return;
        } else {
            ClientProperties.sdkMap.put("native", this);
        }
        record("初始化");
        if (activity == null) {
            // Releasing the key lets a later instance with a valid activity register instead of
            // being turned away.
            ClientProperties.sdkMap.remove("native");
            throw new IllegalArgumentException("Activity is expired!");
        }
        this.mActivity = activity;
        this.mAppkey = ClientProperties.getAppKey();
        this.mAppContext = ClientProperties.getApplicationContext();
        if (list != null) {
            mBlockIds.addAll(list);
        }
        ReportHelper.getInstance().reportNative(new ReportHelper.Builder().setEventType("15"));
        // Set before syncConfig starts, so the game's calls pass checkInit while the sync is still
        // running.
        isInit = true;
        syncConfig();
    }

    /**
     * 获取已缓存的原生广告
     *
     * @param ourBlockId 原生广告位ID
     * @return 已加载的广告，没有时为null（并继续预加载）
     */
    public NativeAdBeanPro getNativeAdBeanPro(String ourBlockId) {
        if (!checkInit("getNativeAdBeanPro")) {
            return null;
        }
        record("getNativeAdBeanPro: " + ourBlockId);
        if (TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "getNativeAdBeanPro param error");
            ReportHelper.getInstance().reportNative(new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1701"));
            return null;
        }
        // Only an ad whose adapter still holds it loaded (status 2) is handed out; a shown one is not.
        NativeAdBean bean = NativeCacheManager.getInstance().getNativeBean(ourBlockId);
        // Adapters are keyed as blockId + "|" + platformName; for example, block "b1" loaded by a
        // platform named "x" is found under "b1|x".
        BaseNativePlatform platform = bean == null ? null : mPlatforms.get(ourBlockId + "|" + bean.platformName);
        boolean isAdReady = platform != null && platform.getStatusCode(ourBlockId) == 2;
        ReportHelper.getInstance().reportNative(new ReportHelper.Builder().setBlockId(ourBlockId)
                .setEventType(isAdReady ? "1700" : "1702"));
        // Runs for both ready and not-ready answers, so each fetch also tops up blocks whose
        // adapters are idle.
        downloadAd();
        // Each ready fetch wraps the cached bean in a fresh NativeAdBeanPro, which the game passes
        // back to onAdExposure, onAdClick and onAdClose.
        return isAdReady ? new NativeAdBeanPro(bean) : null;
    }

    /** 原生广告展示：游戏已把广告绘制在view上 */
    public void onAdExposure(View view, NativeAdBeanPro nativeAdBeanPro) {
        BaseNativePlatform platform = getPlatform("onAdExposure", nativeAdBeanPro);
        if (platform != null) {
            platform.show(mActivity, nativeAdBeanPro, view);
        }
    }

    /** 原生广告点击 */
    public void onAdClick(View view, NativeAdBeanPro nativeAdBeanPro) {
        BaseNativePlatform platform = getPlatform("onAdClick", nativeAdBeanPro);
        if (platform != null) {
            platform.click(view, nativeAdBeanPro);
        }
    }

    /** 原生广告关闭：解除view的绑定，并预加载下一条 */
    public void onAdClose(View view, NativeAdBeanPro nativeAdBeanPro) {
        BaseNativePlatform platform = getPlatform("onAdClose", nativeAdBeanPro);
        if (platform != null) {
            // Preloading follows only when an adapter was found; when none is found, the call does
            // nothing.
            platform.unbindView(view, nativeAdBeanPro);
            downloadAd();
        }
    }

    /**
     * 检查网络到来时候的状态
     *
     * @param action 来的是什么消息
     */
    public void onMessageReceived(String action) {
        if (!checkInit("onMessageReceived")) {
            return;
        }
        if (action == null) {
            LogUtil.w(TAG, "onMessageReceived params error!!!");
            return;
        }
        // Only connectivity broadcasts are handled, and only while a network is connected.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && ContextUtil.isNetworkConnected(mAppContext)) {
            // Without a fetched config or its block table, downloadAd has nothing to work from, so
            // the config is requested again.
            if (getConfigProcessor() != null && getConfigProcessor().getThirdPartyBlockInfos() != null) {
                LogUtil.i(TAG, "Have network, have config, downloadAd");
                downloadAd();
            } else {
                LogUtil.i(TAG, "Have network, syncConfig");
                syncConfig();
            }
        }
    }

    private boolean checkInit(String call) {
        if (!ValretixAds.isInit() || !isInit) {
            Log.e(TAG, "ValretixNativeAd " + call + " is not initialized");
        }
        return ValretixAds.isInit() && isInit;
    }

    private void record(String call) {
        if (ValretixAdsConfig.DEV_MODE) {
            // Entries are built only in DEV_MODE; otherwise record costs nothing beyond the flag
            // test.
            String dateStr = ClientProperties.sSimpleDateFormat.format(new Date(System.currentTimeMillis()));
            AcceptanceTools.getInstance().setInterfaceInfo(dateStr + " ValretixNativeAd " + call + "\n\n");
        }
    }

    /** The adapter that loaded this ad, or null (logged) for a call it cannot take. */
    private BaseNativePlatform getPlatform(String call, NativeAdBeanPro nativeAdBeanPro) {
        if (!checkInit(call)) {
            return null;
        }
        record(call + ": " + nativeAdBeanPro);
        if (nativeAdBeanPro == null) {
            Log.e(TAG, call + " param error");
            return null;
        }
        // If no adapter is stored for the bean's block and platform, this returns null with no
        // log, and the caller then does nothing.
        return mPlatforms.get(nativeAdBeanPro.ourBlockId + "|" + nativeAdBeanPro.platformName);
    }

    /** Each completed sync reports and starts preloading the listed blocks. */
    private void syncConfig() {
        // A new listener is made for each sync, so every finished sync reports and preloads again,
        // including one started from onMessageReceived.
        AdConfigRequestListener listener = new AdConfigRequestListener() {
            @Override
            public void onFinished(String content) {
                // In DEV_MODE the overlay opens on the constructor's activity after every sync,
                // not only the first.
                if (ValretixAdsConfig.DEV_MODE) {
                    AcceptanceTools.getInstance().open(mActivity);
                }
                ReportHelper.getInstance().reportNative(new ReportHelper.Builder().setEventType("02"));
                downloadAd();
            }
        };
        // Type 3 is the native config, the id getConfigProcessor uses below.
        AdConfigAnalysis.getInstance().syncConfig(mAppContext, mAppkey, 3, mBlockIds.toArray(new String[0]),
                IdsUtil.getChannel(mAppContext),
                Utils.presentSdks(Collections.singletonMap(OppoNative.NAME, OppoNative.CLASS_NAME)), listener);
    }

    /** Preloads, for each listed block, each configured platform that is neither loading nor loaded. */
    private void downloadAd() {
        InterstitialConfigManager configProcessor = getConfigProcessor();
        // Nothing is preloaded until the type-3 config has both its app table and its block table.
        if (configProcessor == null || configProcessor.getThirdPartyAppInfo() == null
                || configProcessor.getThirdPartyBlockInfos() == null) {
            return;
        }
        for (String blockId : mBlockIds) {
            ThirdPartyBlockInfo blockInfo = configProcessor.getThirdPartyBlockInfos().get(blockId);
            // A block that the game listed but the config lacks is logged and skipped, and the
            // other blocks still load.
            if (blockInfo == null || blockInfo.getConfigs() == null) {
                Log.e(TAG, blockId + " has no native config");
                continue;
            }
            for (ThirdPartyBlockInfo.BlockConfig config : blockInfo.getConfigs()) {
                String thirdPartyName = config.getThirdPartyName();
                ThirdPartyAppInfo appInfo = configProcessor.getThirdPartyAppInfo().get(thirdPartyName);
                BaseNativePlatform platform = mPlatforms.get(blockId + "|" + thirdPartyName);
                // Only OppoNative adapters can be created here; a config that names any other
                // platform finds no adapter and is skipped.
                if (platform == null && OppoNative.NAME.equals(thirdPartyName)) {
                    platform = new OppoNative();
                    // The adapter is stored before the app-info check, so a block whose OppoNative
                    // config lacks app info still keeps an idle adapter in the map.
                    mPlatforms.put(blockId + "|" + thirdPartyName, platform);
                }
                if (appInfo == null || platform == null) {
                    Log.e(TAG, "no native platform " + thirdPartyName);
                    continue;
                }
                int statusCode = platform.getStatusCode(blockId);
                // Status 1 is skipped along with 2, so a preload that is still running is not
                // started twice; any other status starts a new preload.
                if (statusCode == 1 || statusCode == 2) {
                    continue;
                }
                // The preload gets the platform's app key and secret from the app table, the
                // platform block id from this config, and the game's block id as given.
                platform.preload(mActivity, appInfo.getThirdPartyAppkey(), config.getThirdBlockId(),
                        appInfo.getThirdPartyAppsecret(), blockId, mListener);
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor's syncConfig leads to preloads. It only logs, so the game gets no callback from
     * these events.
     */
    private final InterstitialAdEventListener mListener = new InterstitialAdEventListener() {
        @Override
        public void onCacheReady(String adKey) {
            LogUtil.d(TAG, "onCacheReady:" + adKey);
        }

        @Override
        public void onAdShow(String adKey, String platformName) {
            LogUtil.d(TAG, "onAdShow:" + adKey + " " + platformName);
        }

        @Override
        public void onAdClose(String adKey) {
            LogUtil.d(TAG, "onAdClose:" + adKey);
        }

        @Override
        public void onAdFailed(String adKey, ValretixAdsError error, String message) {
            LogUtil.d(TAG, "onAdFailed:" + adKey + "   " + error + "   " + message);
        }

        @Override
        public void onAdClick(String adKey) {
            LogUtil.d(TAG, "onAdClick:" + adKey);
        }
    };

    /**
     * The manager is fetched lazily and cached. If fetching throws, the field stays null and the
     * next call tries again.
     */
    private InterstitialConfigManager getConfigProcessor() {
        if (mNativeConfigManager == null) {
            try {
                // A failed cast is caught like any other exception, so the field stays null.
                mNativeConfigManager = (InterstitialConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mNativeConfigManager;
    }
}
