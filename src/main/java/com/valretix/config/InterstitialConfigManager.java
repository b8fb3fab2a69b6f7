/*
 * Holds the interstitial ad configuration and uses it to decide which third-party platform serves
 * a block. Parsed config pieces arrive through the setters. The block, app and third-party maps
 * are filled only from the first non-empty list, and the server info only from the first non-null
 * value. Selection methods check each configured platform through InterstitialFactory by block id
 * and third-party name. A platform counts as selectable when its status code is 2 and its show
 * count is under the configured cap. They record a per-block name-to-"true"/"false" JSON snapshot
 * in platformMap, which getReadyPlatforms exposes. Show counts are read through ShowLimitHelper
 * with keys "interstitial"+name (normal) or "interstitial"+name+"priorit" (priority), the same
 * keys setThirdPartyBlockInfos syncs.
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
import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.common.utils.PrefUtil;
import com.valretix.factory.InterstitialFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.platform.interstitial.BasePlatform;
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

/**
 *  插屏的广告配置信息
 */
public class InterstitialConfigManager extends ConfigProcessor {
    private static final String TAG = "ValretixAds_InterstitialConfigManager";

    /** adx配置 */
    private AdData adData;
    /**  全局配置 */
    private GlobalConfig globalConfig;
    /** 应用配置*/
    private Map<String, AppBlockInfo> appBlockInfoMap;

    /**
     * Keyed by third-party name. It turns a chosen block config back into its app info and is
     * required non-null by choseLuckyPlatform.
     */
    private Map<String, ThirdPartyAppInfo> thirdPartyAppInfoMap;

    /**
     * Keyed by block id. It is the source for every per-block lookup in the selection and
     * readiness methods.
     */
    private Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfoMap;


    /**
     * Kept from the first non-null ServerInfo; later calls to setServerInfo leave it unchanged.
     */
    private ServerInfo mServerInfo ;

    /**
     * Maps a block id to the JSON text of the last readiness snapshot, for example
     * {"A":"true","B":"false"}. The synchronized wrapper guards single calls, since the selection
     * methods and getReadyPlatforms may touch it separately.
     */
    private Map<String, String> platformMap = Collections.synchronizedMap(new HashMap<String, String>());


    /**
     * Normalizes the incoming config in place, persists it under "interstitial_global_config" on
     * every call, and keeps it in memory only if none is held yet.
     */
    @Override
    public void setGlobalConfig(GlobalConfig config) {
        // A null config is ignored, so nothing is persisted and the held config is unchanged.
        if (config == null) {
            return;
        }
        //强制使用客户端的appkey
        config.setAppkey(ClientProperties.getAppKey());
        // 如果缺省，则设置默认值
        int supportNetworkType = config.getSupportNetworkType();
        // Only 0 and 1 are accepted; a value such as -1 or 2 is replaced by 1.
        if (supportNetworkType < 0 || supportNetworkType > 1) {
            config.setSupportNetworkType(1);
        }
        // Any lifetime below 1,800,000 ms (30 minutes), including 0, is raised to exactly 30
        // minutes.
        if (config.getLifeCycle() < (30 * 60 * 1000L)) {
            // 默认30分钟
            config.setLifeCycle(30 * 60 * 1000L);
        }
        //加入时间戳
        config.setTimeStamp(System.currentTimeMillis());
        //存储数据

        PrefUtil.putString("interstitial_global_config", config.encode(null).toString());

        Log.d(TAG, "new globalConfig-->" + config.toString());
        // Later configs still overwrite the stored preference above, but the in-memory copy stays
        // the first one received.
        if(globalConfig == null){
            globalConfig = config;
        }
    }

    /**
     * infos must not be null. An empty list returns before the map is created, so a later
     * non-empty list can still fill it.
     */
    @Override
    public void setAppBlockInfos(List<AppBlockInfo> infos) {
        if(infos.isEmpty()) return;
        // 只保存第一次下发的配置
        if(appBlockInfoMap==null) {
            // The map is built once; every later call finds it non-null and is ignored.
            appBlockInfoMap = new HashMap<String,AppBlockInfo>();
            for (AppBlockInfo info : infos) {
                if(!TextUtils.isEmpty(info.getOurBlockId())){
                    // Entries with an empty block id are dropped, and a repeated id keeps the last
                    // entry in list order.
                    appBlockInfoMap.put(info.getOurBlockId(),info);
                }
            }
            Log.d(TAG, "AppBlockInfoMap-->" + appBlockInfoMap.toString());
        }

    }

    /**
     * Same set-once rule as setAppBlockInfos, keyed by third-party name; entries without a name
     * are skipped.
     */
    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> infos) {
        if(infos.isEmpty()) return;
        if(thirdPartyAppInfoMap==null) {
            thirdPartyAppInfoMap = new HashMap<String,ThirdPartyAppInfo>();
            for (ThirdPartyAppInfo info : infos) {
                if(!TextUtils.isEmpty(info.getThirdPartyName())){
                    thirdPartyAppInfoMap.put(info.getThirdPartyName(),info);
                }
            }
            Log.d(TAG, "ThirdInfoMap-->" + thirdPartyAppInfoMap.toString());
        }
    }

    /**
     * Builds the block map once and syncs show-limit state for each block and for every platform
     * it names. Later calls are ignored, as are calls with an empty list.
     */
    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> infos) {
        if(infos.isEmpty()) return;
        if(thirdPartyBlockInfoMap==null) {
            thirdPartyBlockInfoMap = new HashMap<String,ThirdPartyBlockInfo>();
            for (ThirdPartyBlockInfo info : infos) {
                if(!TextUtils.isEmpty(info.getBlockId())){
                    thirdPartyBlockInfoMap.put(info.getBlockId(),info );
                }
                // Runs for every info, including those with an empty block id that were not put in
                // the map.
                ShowLimitHelper.syncShowLimit(info.getBlockId());
                List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigList = info.getPrioritConfig();
                if(prioritBlockConfigList != null && !prioritBlockConfigList.isEmpty()){
                    for (ThirdPartyBlockInfo.PrioritBlockConfig config: prioritBlockConfigList
                    ) {
                        if(config != null) {
                            // This key format must match the one read by chosePrioritBlockConfig
                            // and getCacheReady, or impressions would be counted against a
                            // different record.
                            ShowLimitHelper.syncShowLimit("interstitial" + config.getThirdPartyName() + "priorit");
                        }
                    }
                }

                List<ThirdPartyBlockInfo.BlockConfig> blockConfigList = info.getConfigs();
                if(blockConfigList != null && !blockConfigList.isEmpty()){
                    for (ThirdPartyBlockInfo.BlockConfig config: blockConfigList
                         ) {
                        if(config != null) {
                            // Normal configs use the key without the "priorit" suffix, matching
                            // choseLuckyPlatform and getCacheReady.
                            ShowLimitHelper.syncShowLimit("interstitial" + config.getThirdPartyName());
                        }
                    }
                }
            }
            Log.d(TAG, "third blockInfoMap-->" + thirdPartyBlockInfoMap.toString());
        }
    }



    @Override
    public void setServerInfo(ServerInfo serverInfo) {
        if(serverInfo != null && mServerInfo == null) {
            this.mServerInfo = serverInfo;
        }
    }

    /**
     * 获取未初始化的优先策略平台对象集合
     */
    public List<PrioritPlatformBean> getNotReadyPriorit(){
        // Walks every block's priority configs and gathers those whose platform is absent or has a
        // status code other than 2. Each block with pending configs becomes one bean. The result
        // is empty when the block map is unset or nothing is pending.
        List<PrioritPlatformBean> priorityPlatformList = new ArrayList<PrioritPlatformBean>();
        if (thirdPartyBlockInfoMap == null || thirdPartyBlockInfoMap.isEmpty()) {
            Log.e(TAG, "Third map is isEmpty");
        }else{
                for (String gameBlockId : thirdPartyBlockInfoMap.keySet()) {
                    ThirdPartyBlockInfo info = thirdPartyBlockInfoMap.get(gameBlockId);
                    List<ThirdPartyBlockInfo.PrioritBlockConfig> list = new ArrayList<ThirdPartyBlockInfo.PrioritBlockConfig>();
                    if (info.getPrioritConfig() != null && !info.getPrioritConfig().isEmpty()) {
                        for (ThirdPartyBlockInfo.PrioritBlockConfig config : info.getPrioritConfig()) {
                            if (!TextUtils.isEmpty(config.getThirdPartyName())) {

                                String thirdName = config.getThirdPartyName();
                                // Configs with an empty third-party name are skipped entirely and
                                // never trigger platform creation.
                                BasePlatform platform = InterstitialFactory.getPlatform(info.getBlockId(), thirdName);
                                if (platform != null) {
                                    // An existing platform is listed only while its status code
                                    // differs from 2. contains stops an equal config from being
                                    // added twice for the same block.
                                    if(platform.getStatusCode("") != 2 && !list.contains(config)) {
                                        list.add(config);
                                    }
                                } else {
                                    // 平台未初始化 platform为空
                                    InterstitialFactory.createPlatform(info.getBlockId(), thirdName);
                                    // A platform missing from the factory is created here as a
                                    // side effect and still reported as not ready on this pass.
                                    if(!list.contains(config)) {
                                        list.add(config);
                                    }
                                }
                            }
                        }
                    }

                    // 把同一个blockid的配置放一块。填充到优先级信息bean里面
                    if (!list.isEmpty()) {
                        // Blocks whose configs are all at status 2 produce no bean, so callers
                        // receive only blocks that still need work.
                        PrioritPlatformBean priorityPlatform = new PrioritPlatformBean();
                        priorityPlatform.setOurBlockId(info.getBlockId());
                        priorityPlatform.setList(list);
                        priorityPlatformList.add(priorityPlatform);
                    }

                }
        }
        return priorityPlatformList;


    }

    /**
     * 获取未初始化通常策略平台对象集合
     */
    @SuppressLint("LongLogTag")
    public List<NormalPlatformBean> getNotReadyNormal(){
        // Same walk as getNotReadyPriorit but over the normal configs. Missing platforms are
        // created here too, and each block with pending configs becomes a NormalPlatformBean.
        List<NormalPlatformBean> normalPlatformBeanList = new ArrayList<NormalPlatformBean>();
        if (thirdPartyBlockInfoMap == null || thirdPartyBlockInfoMap.isEmpty()) {
            Log.e(TAG, "Third map is isEmpty");
        }else{
                for (String gameBlockId : thirdPartyBlockInfoMap.keySet()) {
                    ThirdPartyBlockInfo info = thirdPartyBlockInfoMap.get(gameBlockId);
                    List<ThirdPartyBlockInfo.BlockConfig> list = new ArrayList<ThirdPartyBlockInfo.BlockConfig>();
                    if (info.getConfigs() != null && !info.getConfigs().isEmpty()) {
                        for (ThirdPartyBlockInfo.BlockConfig config : info.getConfigs()) {
                            if (!TextUtils.isEmpty(config.getThirdPartyName())) {

                                String thirdName = config.getThirdPartyName();
                                BasePlatform platform = InterstitialFactory.getPlatform(info.getBlockId(), thirdName);
                                if (platform != null) {
                                    // Same test as the priority path: status code other than 2,
                                    // and not already listed.
                                    if(platform.getStatusCode("") != 2 && !list.contains(config)) {
                                        list.add(config);
                                    }
                                } else {
                                    // 平台未初始化 platform为空
                                    InterstitialFactory.createPlatform(info.getBlockId(), thirdName);
                                    if(!list.contains(config)) {
                                        list.add(config);
                                    }
                                }
                            }
                        }
                    }

                    // 把同一个blockid的配置放一块。填充到bean里面
                    if (!list.isEmpty()) {
                        NormalPlatformBean normalPlatformBean = new NormalPlatformBean();
                        normalPlatformBean.setOurBlockId(info.getBlockId());
                        normalPlatformBean.setList(list);
                        normalPlatformBeanList.add(normalPlatformBean);
                    }

                }
        }
        return normalPlatformBeanList;


    }



    /**
     * 选择拥有优先策略的第三方平台
     */
    public ThirdPartyBlockInfo.PrioritBlockConfig chosePrioritBlockConfig(String ourBlocId, List<ThirdPartyBlockInfo.PrioritBlockConfig> configList) {

        // Returns the config with the smallest index among platforms that exist, have status code
        // 2, and are under their priority show cap. Returns null for a null or empty list or when
        // none qualify.
        if (configList == null || configList.isEmpty()) {
            return null;
        } else {

            List<ThirdPartyBlockInfo.PrioritBlockConfig> tempList = new ArrayList<ThirdPartyBlockInfo.PrioritBlockConfig>();

            JSONObject jsonObject = new JSONObject();

            for (ThirdPartyBlockInfo.PrioritBlockConfig config : configList) {
                String thirdName = config.getThirdPartyName();

                if (!TextUtils.isEmpty(thirdName)) {
                    // Configs whose platform is not in the factory are skipped and leave no entry
                    // in the JSON snapshot.
                    BasePlatform platform = InterstitialFactory.getPlatform(ourBlocId, thirdName);
                    if (platform != null) {
                        try {
                            //要么不限次数显示都会有，要么就是有限次数但还没下发完
                            if (config.getShowNumber() == 0 ||
                                        ShowLimitHelper.getShowLimit("interstitial" + thirdName + "priorit").getImpression()
                                            < config.getShowNumber()) {

                                    // Only platforms that passed the show-cap check reach here, so
                                    // a capped platform is absent from the snapshot rather than
                                    // marked "false".
                                    if (platform.getStatusCode("") == 2) {
                                        tempList.add(config);
                                        try {
                                            jsonObject.put(config.getThirdPartyName(), "true");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }else{
                                        try {
                                            jsonObject.put(config.getThirdPartyName(), "false");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The snapshot is stored on every call with a non-empty list, even when no config
            // qualifies. This overwrites any snapshot choseLuckyPlatform left for the block.
            platformMap.put(ourBlocId, jsonObject.toString());

            //选择index最小的平台
            if (tempList.size() > 0) {
                try {
                    // Sorts ascending by index. Collections.sort is stable, so configs with equal
                    // index keep their list order.
                    Collections.sort(tempList, new Comparator<ThirdPartyBlockInfo.PrioritBlockConfig>() {
                        @Override
                        public int compare(ThirdPartyBlockInfo.PrioritBlockConfig o1, ThirdPartyBlockInfo.PrioritBlockConfig o2) {
                            if (o1.getIndex() > o2.getIndex()) {
                                return 1;
                            }else if (o1.getIndex() == o2.getIndex()) {
                                return 0;
                            } else{
                                return -1;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For indexes 3 and 1, the config with index 1 is returned.
                return tempList.get(0);
            }

            return null;
        }
    }


    /**
     * 判断是否到达展示上限
     * @param blockId
     * @return ture 继续展示  false 达到最大展示
     */
    @SuppressLint("LongLogTag")
    public boolean impressionLimit(String blockId){
        // Returns true while the block may still show. That happens when its app limit is "0" or
        // its impression count is below the parsed limit. Otherwise it returns false.
        if (TextUtils.isEmpty(blockId)) {
            Log.e(TAG, "blockId is null");
            return false;
        }
        ShowLimit showLimit = ShowLimitHelper.getShowLimit(blockId);
        Log.d(TAG, "showLimit-->" + showLimit);
        // Unknown show-limit state, an unset app map, or a block missing from it all yield false.
        if (showLimit == null || appBlockInfoMap == null || appBlockInfoMap.isEmpty()) {
            return false;
        } else {
            AppBlockInfo appBlockInfo = appBlockInfoMap.get(blockId);
            if (appBlockInfo != null) {
                try {
                    Log.i(TAG, "impression: " + showLimit.getImpression() + " showLimit："+ appBlockInfo.getShowLimit());
                    //为0表示不限制
                    if("0".equals(appBlockInfo.getShowLimit())){
                        return true;
                    }
                    // With limit "5", impression 3 returns true. At impression 5 it reports event
                    // 1704 and returns false. A non-numeric limit raises NumberFormatException,
                    // which is caught, so the result is false.
                    if (showLimit.getImpression() < Integer.valueOf(appBlockInfo.getShowLimit())) {
                        return true;
                    } else {
                        ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId).setEventType("1704");
                        ReportHelper.getInstance().reportInterstitial(builder);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            return false;
        }
    }

    /**
     * 判断服务器的合作块是否被允许
     * @param blockId
     * @return true 允许  false 不允许
     */
    public boolean judgeBlockIsAllow(String blockId) {
        // Lets a known block through with probability given by its app rate. A false draw is
        // reported as event 1705. Unknown blocks or an unset map return false without reporting.
        if (TextUtils.isEmpty(blockId) || appBlockInfoMap == null || appBlockInfoMap.isEmpty()) {
            return false;
        } else {
            AppBlockInfo appBlockInfo = appBlockInfoMap.get(blockId);
            if (appBlockInfo != null && !TextUtils.isEmpty(appBlockInfo.getOurBlockId())) {
                // A fresh draw happens per call, so repeated calls for the same block can differ.
                boolean isAllow = random(appBlockInfo.getRate());
                if(isAllow){
                    return true;
                }else{
                    ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId).setEventType("1705");
                    ReportHelper.getInstance().reportInterstitial(builder);
                }

            }
            return false;
        }
    }




    /**
     * 通过rate值判断是否允许获取广告
     *
     * @param rate
     */
    private static boolean random(double rate) {
        // Exactly 1 passes without drawing a random number.
        if (rate == 1) {
            return true;
        } else if (rate <= 0 && rate > 1) {
            return false;
        } else {
            // Rate is a fraction turned into a percent and compared against 0..99. A rate of 0.35
            // gives percent = 35, so 35 of 100 draws pass. A rate of 0 never passes and anything
            // above 1 always passes.
            int percent = (int) (rate * 100);
            // A new Random is created per call; nextInt(100) yields 0 to 99 inclusive.
            int draw = new Random().nextInt(100);
            Log.e("soso", "judge : temp:" + draw + ",rate:" + percent);
            return draw < percent;
        }
    }




    /**
     * 在通常策略中选择一个幸运儿
     * @param blockId
     */
    @SuppressLint("LongLogTag")
    public ThirdPartyAppInfo choseLuckyPlatform(String blockId) {
        // Returns null unless app block, third-party app and third-party block configs are loaded
        // and a ready platform is picked.
        if (TextUtils.isEmpty(blockId) || appBlockInfoMap == null || appBlockInfoMap.isEmpty() || thirdPartyBlockInfoMap == null || thirdPartyBlockInfoMap.isEmpty()
                || thirdPartyAppInfoMap == null) {
            return null;
        }else {
            // Collects app infos for normal configs whose platform exists, has status code 2, and
            // is under its show cap. It then picks one by weight through
            // choseThirdPartyBlockConfig.
            List<ThirdPartyAppInfo> readyPlatformList = new ArrayList<ThirdPartyAppInfo>();
            JSONObject jsonObject = new JSONObject();
            ThirdPartyBlockInfo info = thirdPartyBlockInfoMap.get(blockId);

            if(info != null) {
                if(info.getConfigs() != null && !info.getConfigs().isEmpty()){
                    //找出当前存活且准备好的平台
                    for (ThirdPartyBlockInfo.BlockConfig config : info.getConfigs()) {
                        // Configs are not filtered by empty name here; a platform the factory does
                        // not return is simply skipped.
                        BasePlatform platform = InterstitialFactory.getPlatform(blockId, config.getThirdPartyName());
                        if (platform != null) {
                            try {
                                //要么不限次数显示都会有，要么就是有限次数但还没下发完
                                if (config.getShowNumber() == 0 ||
                                        ShowLimitHelper.getShowLimit("interstitial" + config.getThirdPartyName()).getImpression()
                                                < config.getShowNumber()) {



                                    // Platforms under their cap get "true" or "false" in the
                                    // snapshot, but only "true" ones become candidates.
                                    if (platform.getStatusCode("") == 2) {
                                        // A ready platform without an entry in the app map is
                                        // recorded as "true" yet cannot be chosen.
                                        ThirdPartyAppInfo appInfo = thirdPartyAppInfoMap.get(config.getThirdPartyName());
                                        if(appInfo!=null) {
                                            readyPlatformList.add(appInfo);
                                        }
                                        try {
                                            jsonObject.put(config.getThirdPartyName(), "true");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            jsonObject.put(config.getThirdPartyName(), "false");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else{
                    // With no configs the candidate list stays empty, so the chooser below returns
                    // null.
                    Log.w(TAG, blockId + " getConfigs is null");
                }

            } else{
                Log.w(TAG, blockId + " not in blockinfo map ");
                // An unknown block returns immediately and leaves platformMap untouched.
                return null;
            }

            //从活着的列表中，选出一个幸运的平台。
            ThirdPartyBlockInfo.BlockConfig thirdPartyBlockConfig = choseThirdPartyBlockConfig(readyPlatformList, thirdPartyBlockInfoMap.get(blockId).getConfigs());
            // The chooser gets the full config list of the block together with the ready app
            // infos, and matches them by name.
            ThirdPartyAppInfo thirdPartyAppInfo = null;
            if(thirdPartyBlockConfig == null){
                return null;
            }
            // The chosen config is mapped back by name, so its app info must exist for a non-null
            // result.
            thirdPartyAppInfo = thirdPartyAppInfoMap.get(thirdPartyBlockConfig.getThirdPartyName());
            if (thirdPartyAppInfo != null && !TextUtils.isEmpty(thirdPartyAppInfo.getThirdPartyName())) {
                Log.d(TAG, "choseThirdPartyPlatform：" + thirdPartyAppInfo.getThirdPartyName());
                // The snapshot is stored only on success, unlike chosePrioritBlockConfig, which
                // stores it on every call.
                platformMap.put(blockId, jsonObject.toString());
                return thirdPartyAppInfo;
            }
            return null;
        }
    }

    /**
     * 选择第三方合作块
     *
     * @param list
     */
    private  ThirdPartyBlockInfo.BlockConfig choseThirdPartyBlockConfig(List<ThirdPartyAppInfo> list,List<ThirdPartyBlockInfo.BlockConfig> configList)  {
        // No ready app infos or no configs means no choice.
        if (list == null || list.isEmpty()) {
            return null;
        }
        if(configList == null || configList.isEmpty()){
            return null;
        }
        // A single config is returned without matching it against the ready list or drawing.
        if (configList.size() == 1) {
            return configList.get(0);
        } else {
            // Configs whose name matches a ready app info, case-insensitively, are kept in config
            // order. A config is added once per matching app info, so duplicate names in list
            // raise its weight.
            List<ThirdPartyBlockInfo.BlockConfig> tempList = new ArrayList<ThirdPartyBlockInfo.BlockConfig>();
            for (ThirdPartyBlockInfo.BlockConfig config : configList) {
                for (ThirdPartyAppInfo appInfo : list) {
                    if(appInfo.getThirdPartyName().equalsIgnoreCase(config.getThirdPartyName())){
                        tempList.add(config);
                    }
                }
            }
            try {
                /**求出最大的范围值*/
                int[] rates = new int[tempList.size()];
                double sum = 0;
                int max = 0;
                for (int i = 0, length = rates.length; i < length; i++) {
                    sum += tempList.get(i).getRate();
                    // Cumulative weights scaled by 100 and truncated to int. For rates 0.2 and
                    // 0.5, rates is {20, 70} and max is 70; a draw of 0..19 picks the first config and
                    // 20..69 the second. Weights need not sum to 1, because the draw is taken over
                    // max rather than 100.
                    rates[i] = (int) (sum * 100);
                    max = rates[i];
                }
                /**取随机数，如果在数组所包含的区间的中，则取其中即可*/
                int rand = new Random().nextInt(max);

                // The first cumulative bound above the draw wins; with bounds {20, 70}, a draw of
                // 45 returns the second config.
                for (int i = 0; i < rates.length; i++) {
                    if (rand < rates[i]) {
                        return tempList.get(i);
                    }
                }
            } catch (Exception e) {
                // When no config matches, or the rates sum below 0.01, max is 0 and nextInt throws
                // IllegalArgumentException. It is caught here and null is returned.
                e.printStackTrace();
            }
            return null;

        }
    }

    /**
     * 该接口返回是否拥有缓存结果
     *
     * @return true 有缓存  false 没缓存
     */
    public boolean getCacheReady(String blockId) {
        // Reports whether any platform for the block can show now, checking priority configs
        // before normal ones. Each config is checked the same way: status code 2, plus a show
        // number of 0 or an impression count below it.
        if (TextUtils.isEmpty(blockId)) {
            return false;
        } else {
            if (thirdPartyBlockInfoMap == null || thirdPartyBlockInfoMap.isEmpty()) {
                Log.e(TAG, "blockInfoMap is null");
            } else {
                ThirdPartyBlockInfo info = thirdPartyBlockInfoMap.get(blockId);
                if(info != null) {

                    if(info.getPrioritConfig() != null && !info.getPrioritConfig().isEmpty()){
                        for (ThirdPartyBlockInfo.PrioritBlockConfig config: info.getPrioritConfig()
                        ) {
                            String thirdName = config.getThirdPartyName();
                            if(!TextUtils.isEmpty(thirdName)) {
                                BasePlatform platform = InterstitialFactory.getPlatform(blockId, thirdName);
                                // A ready priority platform with show number 0 is unlimited and
                                // answers true at once.
                                if (platform != null && platform.getStatusCode("") == 2) {
                                        if (config.getShowNumber() == 0) {
                                            return true;
                                        }

                                    /*** 当前策略平台 是否超出了最大的展示次数 */
                                    try {
                                        ShowLimit showLimit = ShowLimitHelper.getShowLimit("interstitial" + thirdName + "priorit");
                                        // A missing show-limit record for a capped priority
                                        // platform does not count as ready, and the scan moves on
                                        // to the next config.
                                        if(showLimit != null &&
                                                showLimit.getImpression() < config.getShowNumber()){
                                            return true;
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }


                    if (info.getConfigs() != null && !info.getConfigs().isEmpty()) {
                        // Counts ready normal platforms that are at or over their cap or have no
                        // show-limit record. Configs with an empty name or a non-ready platform
                        // are not counted.
                        int exhaustedCount = 0;
                        for (ThirdPartyBlockInfo.BlockConfig config : info.getConfigs()) {
                            String thirdName = config.getThirdPartyName();
                            if(!TextUtils.isEmpty(thirdName)) {
                                BasePlatform platform = InterstitialFactory.getPlatform(blockId, thirdName);
                                if (platform != null && platform.getStatusCode("") == 2) {
                                    if (config.getShowNumber() == 0) {
                                        return true;
                                    }



                                    /*** 当前平台 是否超出了最大的展示次数 */

                                    ShowLimit showLimit = ShowLimitHelper.getShowLimit("interstitial" + thirdName);
                                    // For show number 3, impressions 0 to 2 return true and
                                    // impression 3 counts as exhausted.
                                    if(showLimit != null && showLimit.getImpression() < config.getShowNumber()) {
                                        Log.i(TAG, config.getThirdPartyName() + " is ready");
                                        return true;
                                    }else{
                                        exhaustedCount ++;
                                    }
                                }
                            }else{
                                Log.e(TAG, "blockId："+blockId +"  config Third name is null");
                            }
                        }

                        // Event 1706 fires only if every normal config was ready but capped. With
                        // two configs at 3/3 and 5/5, the count is 2, which equals the size.
                        if(exhaustedCount == info.getConfigs().size()){
                            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId).setEventType("1706");
                            ReportHelper.getInstance().reportInterstitial(builder);
                            return false;
                        }
                    } else {
                        Log.e(TAG, "blockId："+blockId +" doen't have ad config");
                    }

                    // Every other false outcome for a known block, including one with no normal
                    // configs, reports event 1702.
                    ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(blockId).setEventType("1702");
                    ReportHelper.getInstance().reportInterstitial(builder);
            }else{
                    Log.d(TAG, "blockInfomap doesn't have this gameBlockId");
                }
            }
            return false;
        }
    }

    public String getReadyPlatforms(String blockId){
        // Returns the last snapshot stored by a selection method, or "" if none has been recorded
        // for the block.
        if(platformMap.containsKey(blockId)){
            return platformMap.get(blockId);
        }
        return "";
    }


    /**
     * 广告位配置信息
     * @param data
     */
    @Override
    public void setAdData(AdData data) {
        // Unlike the set-once maps, each non-null AdData replaces the previous one.
        if (data == null) {
            return;
        }
        this.adData = data;
    }

    /**
     * 返回广告配置
     */
    @Override
    public AdData getAdData() {
        return adData;
    }

    /**
     * 清除adx缓存
     */
    public void clearAdxCache() {
        // After clearing, getAdData returns null until setAdData is called again.
        if (adData != null) {
            adData = null;
        }
    }


    /**
     * 获取应用层配置
     */
    @Override
    public Map<String, AppBlockInfo> getAppBlockInfo() {
        // The live map is returned; it is null until the first non-empty setAppBlockInfos call.
        return appBlockInfoMap;
    }

    /**
     * 获取全局配置
     */
    @Override
    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    @Override
    public ServerInfo getServerInfo() {
        return mServerInfo;
    }

    /**
     * 获取第三方信息
     */
    @Override
    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        // Live map, null until the first non-empty setThirdPartyAppInfos call.
        return thirdPartyAppInfoMap;
    }

    /**
     * 获取第三方合作块，包含优先级
     */
    @Override
    public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        // Live map keyed by block id, holding both priority and normal configs; null until the
        // first non-empty setThirdPartyBlockInfos call.
        return thirdPartyBlockInfoMap;
    }
}
