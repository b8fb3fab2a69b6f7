/*
 * Turns config server responses into per-ad-type manager state. syncConfig passes the request to
 * HttpHelper; on success the response map's parts go into the manager of the type the response
 * names, created on demand by getConfigProcessor, and then the listener receives the map's text.
 * Managers are created at most once per type and kept in a map that only this singleton's
 * synchronized methods touch.
 */
package com.valretix.config;

import android.content.Context;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.AdConfigRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one config manager per ad type (1 video, 2 interstitial, 3 native, 4 splash) and fills it from the
 * config server.
 */
public class AdConfigAnalysis {

    private static final String TAG = "ValretixAds_AdConfigAnalysis";
    private static AdConfigAnalysis sInstance;

    /**
     * Type number to manager; holds entries only for types 1 to 4, since createConfigManager adds
     * nothing for other types.
     */
    private final Map<Integer, ConfigProcessor> mConfigProcessors = new HashMap<>();

    public static synchronized AdConfigAnalysis getInstance() {
        if (sInstance == null) {
            sInstance = new AdConfigAnalysis();
        }
        return sInstance;
    }

    /**
     * Synchronized, so two threads asking for the same new type cannot both create a manager; an
     * existing entry is never replaced, which keeps earlier syncs' state in the instance callers
     * already hold.
     */
    public synchronized void createConfigManager(int type) {
        if (mConfigProcessors.get(type) == null) {
            switch (type) {
                case 1:
                    mConfigProcessors.put(type, new VideoConfigManager());
                    break;
                case 2:
                    mConfigProcessors.put(type, new InterstitialConfigManager());
                    break;
                case 3: // native: the same block and platform lists as interstitial, but the global
                        // config it would store is the interstitial's, so native keeps none
                    mConfigProcessors.put(type, new InterstitialConfigManager() {
                        @Override
                        public void setGlobalConfig(GlobalConfig config) {
                        }
                    });
                    break;
                case 4:
                    mConfigProcessors.put(type, new SplashConfigManager());
                    break;
                default:
                    break;
            }
        }
    }

    /** The manager of this type; null for a type without one. */
    public synchronized ConfigProcessor getConfigProcessor(int type) {
        // Creating first makes the lookup succeed for types 1 to 4 even if nobody called
        // createConfigManager; type 5, for example, still yields null.
        createConfigManager(type);
        return mConfigProcessors.get(type);
    }

    /**
     * Fetches the config of this ad type, fills its manager through the setters on the main
     * thread, then calls onFinished with the parsed parts. A failed request only logs.
     */
    public void syncConfig(Context context, String appKey, final int type, String[] ourBlockIds, String channel,
                           String platformList, final AdConfigRequestListener listener) {
        HttpHelper.getInstance().getConfig(context, type, appKey, ourBlockIds, channel, platformList,
                new AdRequestStateListener() {
                    @Override
                    public void onRequestStart() {
                        LogUtil.d(TAG, "syncConfig start: " + type);
                    }

                    @Override
                    public void onRequestFailed(int requestType, int errorCode) {
                        LogUtil.w(TAG, "syncConfig failed: " + requestType + " code " + errorCode);
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onRequestSuccess(int requestType, Map<String, Object> data) {
                        // Chooses the manager by the response's requestType rather than the
                        // captured type, so the response decides which manager is filled.
                        ConfigProcessor processor = getConfigProcessor(requestType);
                        // An unknown type or missing data ends here without calling the listener,
                        // so the caller gets no callback, the same as on a failed request.
                        if (processor == null || data == null) {
                            return;
                        }
                        // Each setter replaces the manager's previous part outright. A missing
                        // single part stores null, a value of the wrong class throws
                        // ClassCastException, and a missing list becomes empty through list().
                        processor.setGlobalConfig((GlobalConfig) data.get("globalConfig"));
                        processor.setAppBlockInfos(list((List<AppBlockInfo>) data.get("appBlockIdList")));
                        processor.setThirdPartyAppInfos(list((List<ThirdPartyAppInfo>) data.get("thirdPartyAppInfo")));
                        processor.setThirdPartyBlockInfos(list((List<ThirdPartyBlockInfo>) data.get("thirdBlockList")));
                        processor.setServerInfo((ServerInfo) data.get("serverInfo"));
                        processor.setAdData((AdData) data.get("AdData"));
                        if (ValretixAdsConfig.DEV_MODE) {
                            AcceptanceTools.getInstance().setConfigInfo(data.toString());
                        }
                        // The listener is called only after all six parts are stored, so it can
                        // read the managers right away.
                        if (listener != null) {
                            listener.onFinished(data.toString());
                        }
                    }
                });
    }

    /**
     * Substitutes an empty list for null, keeping ConfigProcessor's non-null list rule; a non-null
     * list is passed through as the same object.
     */
    private static <T> List<T> list(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }
}
