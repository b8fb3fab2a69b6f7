/*
 * Defines the config store one ad type uses: AdConfigAnalysis calls all six setters after each
 * successful sync, and ad code reads the parts back through the getters, where three of the lists
 * come back as maps. Each implementation picks the map keys; SplashConfigManager, for example,
 * keys app blocks by our block id and third-party apps by platform name.
 */
package com.valretix.config;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;
import java.util.Map;

/** The config of one ad type, filled by AdConfigAnalysis after each sync. The lists are non-null. */
public abstract class ConfigProcessor {

    public abstract void setGlobalConfig(GlobalConfig config);

    public abstract void setAppBlockInfos(List<AppBlockInfo> infos);

    public abstract void setThirdPartyAppInfos(List<ThirdPartyAppInfo> infos);

    public abstract void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> infos);

    public abstract void setServerInfo(ServerInfo serverInfo);

    public abstract void setAdData(AdData data);

    public abstract AdData getAdData();

    public abstract Map<String, AppBlockInfo> getAppBlockInfo();

    public abstract GlobalConfig getGlobalConfig();

    public abstract ServerInfo getServerInfo();

    public abstract Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo();

    public abstract Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos();
}
