/*
 * Holds the video ad configuration handed in through the ConfigProcessor setters and answers, per
 * block id, whether a video may be shown and which third-party platform should serve it. The
 * setters build lookup maps keyed by block id or third-party name the first time they receive a
 * non-empty list and ignore later lists, so those maps reflect the first configuration delivered.
 * Selection draws on three sources: the block configs in these maps, the per-platform cache and
 * status state held by the VideoFactory singleton, and impression counters from ShowLimitHelper.
 * Those counters use the keys "video"+name for regular configs and "video"+name+"priorit" for
 * priority configs. Failed checks are reported through ReportHelper with an event type, and the
 * latest per-platform readiness snapshot is kept as a JSON string.
 */
package com.valretix.config;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ShowLimit;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo.BlockConfig;
import com.valretix.adutil.parser.ThirdPartyBlockInfo.PrioritBlockConfig;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.factory.VideoFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.properties.ClientProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoConfigManager extends ConfigProcessor {
	private static final String TAG = "ValretixAds_VideoConfigManager";

	/**
	 * Keyed by our block id; filled once by setAppBlockInfos and read for show limits and allow
	 * rates.
	 */
	private Map<String, AppBlockInfo> mAppBlockInfoMap;
	private AdData mAdData;
	private GlobalConfig mGlobalConfig;
	/**
	 * Keyed by third-party name; its keys drive platform creation in getThirdPartyList and map
	 * chosen configs back to app infos.
	 */
	private Map<String, ThirdPartyAppInfo> mThirdPartyAppInfoMap;
	/**
	 * Keyed by block id; holds each block's priority configs and regular weighted configs.
	 */
	private Map<String, ThirdPartyBlockInfo> mThirdPartyBlockInfoMap;
	private ServerInfo mServerInfo;
	
	// 最近一次选取时各渠道的缓存状态（JSON）
	private String readyPlatforms = "";

	@Override
	public AdData getAdData() {
		return mAdData;
	}

	@Override
	public Map<String, AppBlockInfo> getAppBlockInfo() {
		return mAppBlockInfoMap;
	}

	@Override
	public GlobalConfig getGlobalConfig() {
		return mGlobalConfig;
	}



	@Override
	public ServerInfo getServerInfo() {
		return mServerInfo;
	}
	
	@Override
	public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
		return mThirdPartyAppInfoMap;
	}

	@Override
	public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
		return mThirdPartyBlockInfoMap;
	}

	@Override
	public void setAdData(AdData adData) {
		if (adData == null) {
			return;
		}
		this.mAdData = adData;
	}

	@Override
	public void setGlobalConfig(GlobalConfig globalConfig) {
		if(globalConfig == null){
			return;
		}
		// The app key always comes from ClientProperties, overriding whatever the parsed config
		// carried.
		globalConfig.setAppkey(ClientProperties.getAppKey());
		
		int supportNetworkType = globalConfig.getSupportNetworkType();
		// Only 0 and 1 are kept; for example 5 or -1 becomes 1.
		if(supportNetworkType < 0 ||
				supportNetworkType > 1) {
			// 如果不在可控制的范围内，那么使用默认网络类型
			globalConfig.setSupportNetworkType(1);
		}
		
		// Life cycle has a floor of 1800000 ms (30 minutes), so a parsed 600000 is raised to
		// 1800000.
		if(globalConfig.getLifeCycle() < 1800000L){
			globalConfig.setLifeCycle(1800000L);
		}
		// The timestamp is set and the normalized config is persisted on every call, even when the
		// in-memory config below stays unchanged.
		globalConfig.setTimeStamp(System.currentTimeMillis());
		
		PrefUtil.putString(
				"video_global_config",
				globalConfig.encode(null).toString()
				);
		Log.d(TAG, "new globalConfig-->" + globalConfig.toString());

		// Only the first config is kept in memory; later ones reach preferences but not
		// mGlobalConfig.
		if (this.mGlobalConfig == null) {
			this.mGlobalConfig = globalConfig;
		}
		
	}
	
	@Override
	public void setAppBlockInfos(List<AppBlockInfo> appBlockInfos) {
		// The list must be non-null; an empty list is ignored.
		if (appBlockInfos.isEmpty()) {
			return;
		}

		// The map is built only once, and a list arriving after that is dropped. Entries with an
		// empty block id are skipped, and a duplicate id keeps the last entry.
		if (mAppBlockInfoMap == null) {
			mAppBlockInfoMap = new HashMap<>();
			for (AppBlockInfo appBlockInfo : appBlockInfos) {
				if (TextUtils.isEmpty(appBlockInfo.getOurBlockId())) {
					continue;
				}
				mAppBlockInfoMap.put(appBlockInfo.getOurBlockId(), appBlockInfo);
			}
			Log.d(TAG, "AppBlockInfoMap-->" + mAppBlockInfoMap.toString());
		}
		
	}

	@Override
	public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> thirdPartyAppInfos) {
		if (thirdPartyAppInfos.isEmpty()) {
			return;
		}
		// Same build-once rule as setAppBlockInfos, here keyed by third-party name.
		if (mThirdPartyAppInfoMap == null) {
			mThirdPartyAppInfoMap = new HashMap<>();
			for (ThirdPartyAppInfo thirdPartyAppInfo : thirdPartyAppInfos) {
				if (TextUtils.isEmpty(thirdPartyAppInfo.getThirdPartyName())) {
					continue;
				}
				mThirdPartyAppInfoMap.put(thirdPartyAppInfo.getThirdPartyName(), thirdPartyAppInfo);
			}
			Log.d(TAG, "ThirdInfoMap-->" + mThirdPartyAppInfoMap.toString());
		}

	}

	@Override
	public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> thirdPartyBlockInfos) {
		if (thirdPartyBlockInfos.isEmpty()) {
			return;
		}
		if (mThirdPartyBlockInfoMap == null) {
			mThirdPartyBlockInfoMap = new HashMap<>();
			// For each block, show-limit counters are synced under the same keys that the
			// selection methods later read.
			for (ThirdPartyBlockInfo tpBlock : thirdPartyBlockInfos) {
				if (!TextUtils.isEmpty(tpBlock.getBlockId())) {
					mThirdPartyBlockInfoMap.put(tpBlock.getBlockId(), tpBlock);
				}
				// This sync runs even when the block id is empty and the block was not put in the
				// map.
				ShowLimitHelper.syncShowLimit(tpBlock.getBlockId());
				List<ThirdPartyBlockInfo.PrioritBlockConfig> priList = tpBlock.getPrioritConfig();
				if (priList != null && !priList.isEmpty()) {
					for (ThirdPartyBlockInfo.PrioritBlockConfig config : priList) {
						if (config == null) {
							continue;
						}
						// Priority counters carry the "priorit" suffix, so a platform's priority
						// and regular impressions are counted apart.
						ShowLimitHelper.syncShowLimit("video" + config.getThirdPartyName() + "priorit");
					}
				}
				List<ThirdPartyBlockInfo.BlockConfig> configList = tpBlock.getConfigs();
				if (configList == null || configList.isEmpty()) {
					continue;
				}
				for (ThirdPartyBlockInfo.BlockConfig config : configList) {
					if (config == null) {
						continue;
					}
					ShowLimitHelper.syncShowLimit("video" + config.getThirdPartyName());
				}
			}
			Log.d(TAG, "third blockInfoMap-->" + mThirdPartyBlockInfoMap.toString());
		}
	}

	@Override
	public void setServerInfo(ServerInfo serverInfo) {
		if(serverInfo == null){
			return;
		}
		// The first non-null server info wins; later ones are ignored.
		if(this.mServerInfo == null){
			this.mServerInfo = serverInfo;
		}
	}

	/**
	 * 获取渠道库
	 */
	public void getThirdPartyList(){
		if(mThirdPartyAppInfoMap == null || mThirdPartyAppInfoMap.isEmpty()){
			LogUtil.e(TAG,"Third Party info map is empty");
			return;
		}
		// Creates a VideoFactory platform for each configured third-party name that has none yet;
		// repeated calls create nothing new for names already present.
		for(String key : mThirdPartyAppInfoMap.keySet()){
			if(VideoFactory.getInstance().getPlatform(key) == null){
				VideoFactory.getInstance().createAdPlatform(key);
			}
		}
	}

	
	/**
	 * Collects priority configs from all blocks whose platform already exists in VideoFactory and
	 * whose status code is not 2. A platform named in several blocks yields one entry per
	 * occurrence, and platforms not yet created are left out.
	 */
	public List<ThirdPartyBlockInfo.PrioritBlockConfig> getNotReadyPriorit() {
		List<ThirdPartyBlockInfo.PrioritBlockConfig> configList = new ArrayList<>();
		if (mThirdPartyBlockInfoMap == null || mThirdPartyBlockInfoMap.isEmpty()) {
			Log.e(TAG, "Third map is isEmpty");
			return configList;
		}
		// 找出blockid对应的尚未加载完成的优先第三方渠道
		for (String blockId : mThirdPartyBlockInfoMap.keySet()) {
			List<ThirdPartyBlockInfo.PrioritBlockConfig> pBlockConfigList = mThirdPartyBlockInfoMap.get(blockId)
					.getPrioritConfig();
			if (pBlockConfigList == null || pBlockConfigList.isEmpty()) {
				continue;
			}
			for (ThirdPartyBlockInfo.PrioritBlockConfig config : pBlockConfigList) {
				if (TextUtils.isEmpty(config.getThirdPartyName())) {
					continue;
				}
				String thirdPartyName = config.getThirdPartyName();
				if (VideoFactory.getInstance().getPlatform(thirdPartyName) == null
						|| VideoFactory.getInstance().getPlatform(thirdPartyName).getStatusCode() == 2) {
					continue;
				}
				configList.add(config);
			}
		}
		return configList;
	}
	/**
	 * Applies the same filter as getNotReadyPriorit to each block's regular configs.
	 */
	public List<ThirdPartyBlockInfo.BlockConfig> getNotReadyPlatformNew() {

		List<ThirdPartyBlockInfo.BlockConfig> notReadyConfigs = new ArrayList<>();

		if (mThirdPartyBlockInfoMap == null || mThirdPartyBlockInfoMap.isEmpty()) {
			Log.e(TAG, "Third map is isEmpty");
			return notReadyConfigs;
		}
		for (String blockId : mThirdPartyBlockInfoMap.keySet()) {

			List<ThirdPartyBlockInfo.BlockConfig> configList = mThirdPartyBlockInfoMap.get(blockId).getConfigs();
			if (configList == null || configList.isEmpty()) {
				continue;
			}
			for (ThirdPartyBlockInfo.BlockConfig config : configList) {
				if (TextUtils.isEmpty(config.getThirdPartyName())) {
					continue;
				}
				String thirdPartyName = config.getThirdPartyName();
				if (VideoFactory.getInstance().getPlatform(thirdPartyName) == null
						|| VideoFactory.getInstance().getPlatform(thirdPartyName).getStatusCode() == 2) {
					continue;
				}
				notReadyConfigs.add(config);
			}
		}
		return notReadyConfigs;
	}

	/**
	 * Makes a weighted pick among configs whose platform name matches, ignoring case, one of the
	 * app infos gathered by choseLuckyPlatformNew. An empty app-info list returns null before any
	 * config is examined, and a single config is returned without matching.
	 */
	private BlockConfig choseThirdPartyBlockConfig(List<ThirdPartyAppInfo> tpAppInfos, List<BlockConfig> configs) {
		if (tpAppInfos == null || tpAppInfos.isEmpty()) {
			return null;
		}
		if(configs == null || configs.isEmpty()){
			return null;
		}
		if(configs.size() == 1){
			return configs.get(0);
		}

		// 先匹配得出可用渠道
		List<BlockConfig> readyConfigs = new ArrayList<>();
		// A config is added once per matching app info, so a name repeated in tpAppInfos doubles
		// that config's share of the weight.
		for (BlockConfig config : configs) {
			for (ThirdPartyAppInfo appInfo : tpAppInfos) {
				if ((appInfo.getThirdPartyName()).equalsIgnoreCase(config.getThirdPartyName())) {
					readyConfigs.add(config);
				}
			}
		}
		// 再根据权重算法选取渠道
		try {
			// Cumulative weights scaled by 100: rates 0.3 and 0.5 give rates [30, 80]. A draw
			// in [0, 80) below 30 picks the first config, otherwise the second. Weights only need
			// to be relative, not sum to 1.
			int[] rates = new int[readyConfigs.size()];
			double sum = 0;
			for (int i = 0; i < readyConfigs.size(); i++) {
				sum = sum + readyConfigs.get(i).getRate();
				// The cast truncates, so a cumulative sum of 0.333 becomes 33.
				rates[i] = (int) (sum * 100);
			}
			int max = 0;
			if (rates.length > 0) {
				max = rates[rates.length - 1];
			}
			// If no config matched an app info, max is 0 and nextInt throws
			// IllegalArgumentException. The catch below then makes the method return null.
			int rand = new Random().nextInt(max);
			// Because rand is below the last cumulative value, this loop returns a config; null
			// comes only from the catch.
			for (int i = 0; i < rates.length; i++) {
				if (rand < rates[i]) {
					return readyConfigs.get(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	@SuppressLint("LongLogTag")
	public boolean impressionLimitNew(String blockId) {
		if (TextUtils.isEmpty(blockId)) {
			Log.e(TAG, "blockId is null");
			return false;
		}
		// 获取当前show次数
		ShowLimit showlimit = ShowLimitHelper.getShowLimit(blockId);
		Log.d(TAG, "showLimit-->" + showlimit);

		if (showlimit == null || (mAppBlockInfoMap == null || mAppBlockInfoMap.isEmpty())) {
			return false;
		}

		AppBlockInfo appBlockInfo = mAppBlockInfoMap.get(blockId);
		if (appBlockInfo == null) {
			return false;
		}
		try {
			Log.i(TAG, "impression: "+showlimit.getImpression()+" showLimit："+appBlockInfo.getShowLimit());
			if("0".equals(appBlockInfo.getShowLimit())){
				return true;
			}

			// A limit that is not a number throws here, and the catch returns false without
			// sending the report.
			if (showlimit.getImpression() < Integer.valueOf(appBlockInfo.getShowLimit())) {
				return true;
			}
			
			ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId).setEventType("1704");
			ReportHelper.getInstance().reportVideo(builder);
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Lets the block through at random with its configured rate, and a rejected draw reports event
	 * 1705. Blocks missing from mAppBlockInfoMap or having an empty id are rejected without a
	 * report.
	 */
	public boolean judgeBlockIsAllowNew(String blockId) {
		if (TextUtils.isEmpty(blockId)) {
			return false;
		}
		if (mAppBlockInfoMap == null || mAppBlockInfoMap.isEmpty()) {
			return false;
		}
		AppBlockInfo appBlockInfo = mAppBlockInfoMap.get(blockId);
		if (appBlockInfo == null || TextUtils.isEmpty(appBlockInfo.getOurBlockId())) {
			return false;
		}
		boolean isRandomSuccess = random(appBlockInfo.getRate());
		if (isRandomSuccess) {
			return true;
		}else{
			ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId).setEventType("1705");
			ReportHelper.getInstance().reportVideo(builder);
			return false;
		}
	}

	/**
	 * Returns the cache-ready priority config with the lowest index among those still under their
	 * show cap, where 0 means no cap. For example, ready configs with indexes 3 and 1 return the
	 * index-1 config; equal indexes keep list order because Collections.sort is stable.
	 */
	public PrioritBlockConfig chosePrioritBlockConfig(List<PrioritBlockConfig> prioritBlockConfigs) {
		if(prioritBlockConfigs == null || prioritBlockConfigs.isEmpty()){
			return null;
		}
		List<PrioritBlockConfig> readyConfigs = new ArrayList<>();
		JSONObject jo = new JSONObject();
		for(PrioritBlockConfig pbConfig : prioritBlockConfigs){
			String tName = pbConfig.getThirdPartyName();
			if(TextUtils.isEmpty(tName)){
				continue;
			}
			// 获取配置的展示次数上限
			int showNumber = pbConfig.getShowNumber();
			// 上限不为0时，与实际展示次数比较
			if(showNumber == 0 || ShowLimitHelper.getShowLimit("video" + tName + "priorit").getImpression() < showNumber){
				if(VideoFactory.getInstance().getCacheReady(tName)){
					try {
						jo.put(tName, "true");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					readyConfigs.add(pbConfig);
				}else{
					try {
						jo.put(tName, "false");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The snapshot is stored even when nothing is ready and null is returned.
		readyPlatforms = jo.toString();
		if(readyConfigs.size()>0){
			// 排序
			try {
				Collections.sort(readyConfigs, new Comparator<ThirdPartyBlockInfo.PrioritBlockConfig>() {

						public int compare(PrioritBlockConfig o1, PrioritBlockConfig o2) {
							if (o1.getIndex() > o2.getIndex()) {
								return 1;
							}
							if (o1.getIndex() == o2.getIndex()) {
								return 0;
							}
							return -1;
						}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
			return readyConfigs.get(0);
		}

		return null;
	}

	@SuppressLint("LongLogTag")
	public ThirdPartyAppInfo choseLuckyPlatformNew(String blockId) {
		if (TextUtils.isEmpty(blockId)) {
			return null;
		}
		if (mAppBlockInfoMap == null || mAppBlockInfoMap.isEmpty()) {
			return null;
		}
		if (mThirdPartyBlockInfoMap == null || mThirdPartyBlockInfoMap.isEmpty()) {
			return null;
		}
		if (mThirdPartyAppInfoMap == null || mThirdPartyAppInfoMap.isEmpty()) {
			return null;
		}

		List<ThirdPartyAppInfo> readyPlatformList = new ArrayList<>();
		JSONObject jo = new JSONObject();
		ThirdPartyBlockInfo tpBlockInfo = mThirdPartyBlockInfoMap.get(blockId);
		if (tpBlockInfo == null) {
			LogUtil.w(TAG, blockId + " not in blockinfo map ");
			return null;
		}
		List<ThirdPartyBlockInfo.BlockConfig> configList = tpBlockInfo.getConfigs();
		if (configList != null && !configList.isEmpty()) {
			for(BlockConfig config : tpBlockInfo.getConfigs()){
				int showCount = config.getShowNumber();
				if (showCount == 0 || ShowLimitHelper.getShowLimit("video" + config.getThirdPartyName()).getImpression() < showCount) {
					if (VideoFactory.getInstance().getCacheReady(config.getThirdPartyName())){
						// A ready platform without an app info entry is marked "true" in the
						// snapshot but can never be chosen.
						ThirdPartyAppInfo appInfo = mThirdPartyAppInfoMap.get(config.getThirdPartyName());
						if(appInfo != null){
							readyPlatformList.add(appInfo);
						}
						try {
							jo.put(config.getThirdPartyName(), "true");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						try {
							jo.put(config.getThirdPartyName(), "false");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}else{
			LogUtil.w(TAG, blockId+" getConfigs is null");
		}
		
		// 根据权重算法选取第三方渠道
		BlockConfig block = choseThirdPartyBlockConfig(readyPlatformList, mThirdPartyBlockInfoMap.get(blockId).getConfigs());
		if (block == null ) {
			return null;
		}
		
		ThirdPartyAppInfo app = mThirdPartyAppInfoMap.get(block.getThirdPartyName());
		if (app == null || TextUtils.isEmpty(app.getThirdPartyName())) {
			return null;
		}
		LogUtil.i(TAG, "choseThirdPartyPlatform："+app.getThirdPartyName());

        // Unlike chosePrioritBlockConfig, this method stores the snapshot only when a platform is
        // returned.
        readyPlatforms = jo.toString();
        return app;
	}
	
    /**
     * Reports whether the block has a loaded ad it may still show. Priority configs are checked
     * first, then regular ones, and each needs a ready cache and an impression count under its
     * cap, where 0 means no cap. A priority config whose counter is missing is skipped.
     */
    public boolean getCacheReady(String blockId) {
    	if (TextUtils.isEmpty(blockId)) {
			LogUtil.e(TAG, "blockid is null");
			return false;
		}
    	
    	if(mThirdPartyBlockInfoMap == null || mThirdPartyBlockInfoMap.isEmpty()){
    		LogUtil.e(TAG, "blockInfoMap is null");
    		return false;
    	}
    	
		ThirdPartyBlockInfo tpBlockInfo = mThirdPartyBlockInfoMap.get(blockId);
		if (tpBlockInfo == null) {
			LogUtil.d(TAG, "blockInfomap doesn't have this gameBlockId");
			return false;
		}

		// 有优先第三方渠道
		List<PrioritBlockConfig> priList = tpBlockInfo.getPrioritConfig();
		if (priList != null && !priList.isEmpty()) {
			for (PrioritBlockConfig pbConfig : priList) {
				String tName = pbConfig.getThirdPartyName();
				if(TextUtils.isEmpty(tName)){
					continue;
				}
				if (VideoFactory.getInstance().getCacheReady(tName)) {
					// 优先渠道的展示次数为0,loaded就是缓存
					if(pbConfig.getShowNumber() == 0){
						return true;
					}
					
					// 能走到这里，说明优先渠道展示次数不为0
					ShowLimit showLimit = ShowLimitHelper.getShowLimit("video" + tName + "priorit");
					if (showLimit == null) {
						continue;
					}
					
					if (showLimit.getImpression() < pbConfig.getShowNumber()) {
						return true;
					}
				}
			}
		}
		
		List<ThirdPartyBlockInfo.BlockConfig> configList = tpBlockInfo.getConfigs();
		if (configList == null || configList.isEmpty()) {
			LogUtil.e(TAG, "blockId："+blockId+" doen't have ad config");
			return false;
		}
		
		// Counts regular configs that are loaded but have no room left under their cap.
		int exhaustedCount = 0;
		for(ThirdPartyBlockInfo.BlockConfig config : configList){
			String thirdPartyName = config.getThirdPartyName();
			if(TextUtils.isEmpty(thirdPartyName)){
				LogUtil.e(TAG, "blockId："+blockId+"  config Third name is null");
				continue;
			}
			if (VideoFactory.getInstance().getCacheReady(thirdPartyName)) {
				// 渠道的展示次数为0,loaded就是缓存
				if(config.getShowNumber() == 0){
					return true;
				}

				// 能走到这里，说明渠道展示次数不为0
				ShowLimit showLimit = ShowLimitHelper.getShowLimit("video" + thirdPartyName);
				if (showLimit != null && showLimit.getImpression() < config.getShowNumber()) {
					LogUtil.i(TAG, config.getThirdPartyName()+" is ready");
					return true;
				}
				exhaustedCount++;
			}
		}
		// If every config is loaded but capped, event 1706 is reported; otherwise at least one was
		// not loaded or had an empty name, and 1702 is reported. For example, two configs both
		// loaded with counts at their cap give 1706, but if one is not loaded the result is 1702.
		if(exhaustedCount == configList.size()){
			ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId).setEventType("1706");
			ReportHelper.getInstance().reportVideo(builder);
			return false;
		}
		ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId).setEventType("1702");
		ReportHelper.getInstance().reportVideo(builder);
		return false;
    }

	public void clearAdData() {
		// Only the ad data is dropped; the maps, server info and global config stay in place.
		if(mAdData != null){
			mAdData = null;
		}
	}
	
	/**
	 * 根据权重的随机数选取
	 */
	private static boolean random(double weight) {
		// Weights above 1 give a percent of at least 100, so every draw passes, while zero or
		// negative weights give a percent of at most 0 and never pass.
		if (weight == 1) {
			return true;
		}
		if (weight <= 0 && weight > 1) {
			return false;
		}
		// weight 0.25 gives percent 25, and draw is uniform in 0..99, so about 25% of calls pass. A
		// weight of exactly 1 returns true before drawing.
		int percent = (int) (weight * 100);
		Random rnd = new Random();
		int draw = rnd.nextInt(100);
		if (draw < percent) {
			return true;
		}
		return false;
	}

	/**获取最近一次选取时各渠道的缓存状态（JSON）
	 */
	public String getReadyPlatforms(){
		// Returns JSON mapping each platform name to "true" or "false", written by the last
		// chosePrioritBlockConfig call or the last successful choseLuckyPlatformNew call,
		// whichever ran later; it is empty before either runs.
		return readyPlatforms;
	}



}
