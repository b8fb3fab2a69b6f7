/*
 * Keeps the splash type's config as last set: single parts are stored as given, and each list is
 * re-indexed into a new map. Because every setter discards what came before, a sync leaves only
 * its own entries, and readers holding an older map keep seeing the older data.
 */
package com.valretix.config;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The splash config. SplashMediationStrategy keeps its parts in the preferences itself; this holds
 * the latest of each part it is given.
 */
public class SplashConfigManager extends ConfigProcessor {
    private AdData adData;
    private GlobalConfig globalConfig;
    private ServerInfo serverInfo;
    /**
     * The maps start empty so the getters return a usable map before the first sync.
     */
    private Map<String, AppBlockInfo> appBlockInfoMap = new HashMap<>();
    private Map<String, ThirdPartyAppInfo> thirdPartyAppInfoMap = new HashMap<>();
    private Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfoMap = new HashMap<>();

    @Override
    public void setGlobalConfig(GlobalConfig config) {
        globalConfig = config;
    }

    @Override
    public void setAppBlockInfos(List<AppBlockInfo> infos) {
        // Builds a fresh map rather than clearing the old one. An id appearing twice keeps its
        // last entry; for example, two infos for block "b1" leave only the second.
        appBlockInfoMap = new HashMap<>();
        for (AppBlockInfo info : infos) {
            appBlockInfoMap.put(info.getOurBlockId(), info);
        }
    }

    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> infos) {
        thirdPartyAppInfoMap = new HashMap<>();
        for (ThirdPartyAppInfo info : infos) {
            // Keyed by third-party name. The infos must be non-null, because a null list or a null
            // element throws NullPointerException.
            thirdPartyAppInfoMap.put(info.getThirdPartyName(), info);
        }
    }

    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> infos) {
        thirdPartyBlockInfoMap = new HashMap<>();
        for (ThirdPartyBlockInfo info : infos) {
            // Keyed by the third-party block id, so lookups need that id, not our block id.
            thirdPartyBlockInfoMap.put(info.getBlockId(), info);
        }
    }

    @Override
    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    @Override
    public void setAdData(AdData data) {
        adData = data;
    }

    @Override
    public AdData getAdData() {
        return adData;
    }

    @Override
    public Map<String, AppBlockInfo> getAppBlockInfo() {
        return appBlockInfoMap;
    }

    @Override
    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    @Override
    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    @Override
    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return thirdPartyAppInfoMap;
    }

    @Override
    public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return thirdPartyBlockInfoMap;
    }
}
