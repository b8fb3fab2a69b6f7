/*
 * Picks and shows a splash ad from a third-party platform, as a SplashStrategy. parseData checks a
 * server config map. It writes the global config, the third-party app and block lists and the
 * server info to preferences, then reports event "02". chosePlatformAndShow later reads the two
 * lists back from preferences, makes a weighted pick among the first block's configs, and passes
 * the matching app info to show, which creates, preloads and displays the platform. State is
 * shared both through fields (global config, platform name, init flag) and through PrefUtil keys,
 * so chosePlatformAndShow depends on an earlier parseData having written those keys.
 */
package com.valretix.strategy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.SplashConfigManager;
import com.valretix.factory.SplashFactory;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashMediationStrategy implements SplashStrategy {
    private static final String TAG = "ValretixAds_SplashMediationStrategy";
    private ServerInfo mServerInfo;
    private SplashConfigManager mSplashConfigManager;
    private Context mContext;
    private Activity mActivity;
    private String mAppKey;
    private String mOurBlockId;
    private ViewGroup mContainer;
    private GlobalConfig mGlobalConfig;
    /**
     * Name of the platform picked in show; null until show runs, and set even when that platform
     * then cannot be created.
     */
    private String mPlatformName;
    /**
     * Wrapper around the caller's listener built in the constructor; every callback raised by this
     * class goes through it.
     */
    private SplashAdListener mSplashAdListener;
    /**
     * Set in show once a platform object exists; nothing in this class sets it back to false.
     */
    private boolean initFinished;

    public SplashMediationStrategy(Activity activity, ViewGroup container, String appKey, String blockId, SplashAdListener listener) {
        mContext = activity.getApplicationContext();
        mActivity = activity;
        mContainer = container;
        mAppKey = appKey;
        mOurBlockId = blockId;
        // Forwards callbacks to the caller's listener, replacing each block id with mOurBlockId so
        // the caller always sees its own id; a null caller listener turns every callback into a
        // no-op.
        mSplashAdListener = new SplashAdListener() {

            // onAdsReady is not passed on to the caller.
            @Override
            public void onAdsReady(String ourBlockId) {
            }

            @Override
            public void onAdsClick(String ourBlockId) {
                if (listener != null){
                    listener.onAdsClick(mOurBlockId);
                }
            }

            @Override
            public void onAdSkip(long countdown) {
                if (listener != null){
                    listener.onAdSkip(countdown);
                }
            }

            @Override
            public void onAdsPresent(String ourBlockId) {
                if (listener != null){
                    listener.onAdsPresent(mOurBlockId);
                }
            }

            @Override
            public void onAdsDismissed(String ourBlockId, ValretixAds.FinishState finishState) {
                LogUtil.d(TAG, "onAdDismissed");
                if (listener != null){
                    // Reports COMPLETED whatever finishState the platform passed in.
                    listener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
                }
            }

            @Override
            public void onAdsFailure(String blockid, ValretixAdsError error, String msg) {
                if (listener != null){
                    listener.onAdsFailure(mOurBlockId, error, msg);
                }
            }
        };

        // The config manager is created with the same argument 4 that getConfigProcessor later
        // uses to fetch it.
        SplashFactory.judgeThirdPartySplashPlatform();
        AdConfigAnalysis.getInstance().createConfigManager(4);
    }

    @Override
    public void parseData(Map<String, Object> values) {
        // Checks run in a fixed order and each failure returns at once, so keys written before the
        // failing check stay in preferences; for example a missing serverInfo still leaves the new
        // global config and both lists stored.
        if (null == values || values.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "results config is null");
            }
            return;
        }

        GlobalConfig globalConfig = (GlobalConfig) values.get("globalConfig");
        List<AppBlockInfo> appBlockInfos = (List<AppBlockInfo>) values.get("appBlockIdList");
        List<ThirdPartyAppInfo> thirdPartyAppInfos = (List<ThirdPartyAppInfo>) values.get("thirdPartyAppInfo");
        List<ThirdPartyBlockInfo> thirdPartyBlockInfos = (List<ThirdPartyBlockInfo>) values.get("thirdBlockList");

        ServerInfo serverInfo = (ServerInfo) values.get("serverInfo");

        if(null == globalConfig) {
            LogUtil.w(TAG, "global config is null");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "global config is null");
            }
            return;
        }
        // The app key and the current time are set on the config before it is encoded, so the
        // stored JSON carries them.
        mGlobalConfig = globalConfig;
        mGlobalConfig.setAppkey(mAppKey);
        mGlobalConfig.setTimeStamp(System.currentTimeMillis());
        PrefUtil.putString("splash_global_config", mGlobalConfig.encode(null).toString());

        LogUtil.d(TAG, "new globalConfig-->" + mGlobalConfig.toString());

        if (null == appBlockInfos || appBlockInfos.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "adx config appblockinfo is empty");
            }
            return;
        }

            // Only the first AppBlockInfo is read; its block id goes to preferences, while
            // mOurBlockId keeps the constructor's value for all callbacks.
            String ourBlockId = appBlockInfos.get(0).getOurBlockId();
            if (TextUtils.isEmpty(ourBlockId)) {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "adx config appblockinfo blockId is empty");
                }
                return;
            }
            PrefUtil.putString("splash_ourBlockId", ourBlockId);
        if(null == thirdPartyAppInfos || thirdPartyAppInfos.isEmpty()) {
            if(mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "3rdPartyInfo is null");
            }
            LogUtil.w(TAG, "third party info is null");
            return;
        }

            // Entries with an empty third-party name are dropped; if all are dropped the stored
            // value is "[]", which passes the emptiness check in chosePlatformAndShow but then
            // fails there as a parse error.
            JSONArray json = new JSONArray();
            for (ThirdPartyAppInfo info : thirdPartyAppInfos) {
                if (!TextUtils.isEmpty(info.getThirdPartyName())) {
                    json.put(info.encode(null));
                }
            }

        // chosePlatformAndShow reads this same key back, spelling included, so both places must
        // change together.
        PrefUtil.putString("splash_3rdParthInfo", json.toString());

        if(null == thirdPartyBlockInfos || thirdPartyBlockInfos.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "thirdPartyBlockInfos is null");
            }
            LogUtil.w(TAG, "third blockList is null");
            return;
        }
            JSONArray list = new JSONArray();
            // Same filtering for blocks: entries with an empty block id are not stored.
            for (ThirdPartyBlockInfo info : thirdPartyBlockInfos) {
                if (!TextUtils.isEmpty(info.getBlockId())) {
                    list.put(info.encode(null));
                }
            }
            PrefUtil.putString("splash_3rdBlockList", list.toString());

        if(null == serverInfo) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "serverInfo is null");
            }
            LogUtil.w(TAG, "serverInfo is null");
            return;
        }
        mServerInfo = serverInfo;
        PrefUtil.putString("serverInfo", serverInfo.toString());
        // The manager is fetched lazily; when it is null the server info is kept only in the field
        // and in preferences.
        if (getConfigProcessor() != null) {
            getConfigProcessor().setServerInfo(mServerInfo);
        }
        PrefUtil.putLong("lastUpdateTimestamp", System.currentTimeMillis());

        // Reached only when every check above passed.
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("02");
        ReportHelper.getInstance().reportSplash(builder);
    }


    /**
     * No loading happens here; the work runs through parseData and then chosePlatformAndShow.
     */
    @Override
    public void load() {
    }

    @Override
    public void chosePlatformAndShow(AdData.AdInfo adInfo) {
        // Everything here comes from the two JSON arrays parseData stored, so this must follow a
        // parseData call that wrote these keys.
        String infoJSONStr = PrefUtil.getString("splash_3rdParthInfo");
        String blockListStr = PrefUtil.getString("splash_3rdBlockList");

        if (TextUtils.isEmpty(infoJSONStr)) {
            // 这里需要错误回调
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "thirdPartyInfoStr is empty");
            }
            return;
        }

        if (TextUtils.isEmpty(blockListStr)) {
            // 这里需要错误回调
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "thirdBlockListStr is empty");
            }
            return;
        }

        List<ThirdPartyAppInfo> lInfos;
        List<ThirdPartyBlockInfo> lBlockInfos;
        /**
         * json 处理
         */

        try {
            JSONArray jInfos = new JSONArray(infoJSONStr);
            JSONArray jBlockInfos = new JSONArray(blockListStr);

            ThirdPartyAppInfo info = null;
            // A list is created only for a non-empty array; an empty array leaves it null, which
            // the checks below treat the same as a parse failure.
            lInfos = jInfos.length() > 0 ? new ArrayList<ThirdPartyAppInfo>() : null;
            lBlockInfos = jBlockInfos.length() > 0 ? new ArrayList<ThirdPartyBlockInfo>() : null;

            for (int i = 0; i < jInfos.length(); i++) {
                info = new ThirdPartyAppInfo();
                info.decode(jInfos.optJSONObject(i));
                if (!TextUtils.isEmpty(info.getThirdPartyName())) {
                    lInfos.add(info);
                }
            }
            ThirdPartyBlockInfo blockInfo = null;
            for (int i = 0; i < jBlockInfos.length(); i++) {
                blockInfo = new ThirdPartyBlockInfo();
                blockInfo.decode(jBlockInfos.optJSONObject(i));
                if (!TextUtils.isEmpty(blockInfo.getBlockId())) {
                    lBlockInfos.add(blockInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON error discards both lists, and since lInfos is checked first, a bad block
            // list is also reported with the third-party info message.
            lInfos = null;
            lBlockInfos = null;
        }

        if (lInfos == null || lInfos.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "third party info parse error");
            }
            return;
        }
        if (lBlockInfos == null || lBlockInfos.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "third block info parse error");
            }
            return;
        }

        // Only the first block's configs are considered; later blocks in the stored list never
        // take part.
        ThirdPartyBlockInfo firstBlockInfo = lBlockInfos.get(0);
        List<ThirdPartyBlockInfo.BlockConfig> configs = firstBlockInfo.getConfigs();

        if (configs == null || configs.isEmpty()) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "List<ThirdPartyBlockInfo.BlockConfig> is empty");
            }
            return;
        }

        ThirdPartyBlockInfo.BlockConfig config = null;

        // The single config is taken whatever its rate, even 0.
        if (configs.size() == 1) {
            // 只有一条key时，默认就选中这一条
            config = configs.get(0);
        }
        // Weighted pick. Rates are summed cumulatively and scaled by 100, so 0.3 and 0.7 give [30,
        // 100]. A draw from 0 to 99 picks the first entry when it is below 30, otherwise the
        // second. Rates that add up to less than 0.01 leave nothing to draw, so no entry is picked.
        if (configs.size() > 1) {
            int[] rates = new int[configs.size()];
            double sum = 0;
            for (int i = 0; i < configs.size(); i++) {
                sum += configs.get(i).getRate();
                // The int cast truncates, so a bound can drop by one; a running sum of 0.29999
                // gives 29 rather than 30.
                rates[i] = (int) (sum * 100);
            }

            int total = rates[rates.length - 1];
            // When total is 0 the draw is Integer.MAX_VALUE, which is not below any bound, so
            // config stays null.
            int draw = total > 0 ? new Random().nextInt(total) : Integer.MAX_VALUE;

            for (int i = 0; i < rates.length; i++) {
                if (draw < rates[i]) {
                    config = configs.get(i);
                    break;
                }
            }
        }

        ThirdPartyAppInfo chosenInfo = null;
        if (config != null && !TextUtils.isEmpty(config.getThirdPartyName())) {
            // The loop does not break, so when several entries share the name the last one wins.
            for (ThirdPartyAppInfo lInfo : lInfos) {
                if (config.getThirdPartyName().equals(lInfo.getThirdPartyName())) {
                    chosenInfo = lInfo;
                }
            }
        }
        // A null config, an empty name or no matching app info all end in the same "server data is
        // error" failure.
        if (chosenInfo != null) {
            show(chosenInfo, config.getThirdBlockId());
        } else {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "server data is error");
            }
        }
    }

    @Override
    public void downloadResource(AdData.AdInfo adInfo) {
    }

    /**
     * Null until show has run.
     */
    public String getPlatformName() {
        return mPlatformName;
    }

    public boolean isInitFinished() {
        return initFinished;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestory() {
    }

    /**
     * Creates the platform named by info and passes thirdBlockId to it as the third-party block id.
     */
    private void show(ThirdPartyAppInfo info, String thirdBlockId) {
        LogUtil.d(TAG, "blockId-->" + thirdBlockId);
        // Set before creation is tried, so getPlatformName reports this name even when the factory
        // returns null.
        mPlatformName = info.getThirdPartyName();
        LogUtil.i(TAG, "chosePlatformName-->" + mPlatformName);
        BaseSplashPlatform splashPlatform = SplashFactory.createPlatform(info.getThirdPartyName());

        if (splashPlatform == null) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Third party splash platform create failed!!!");
            }
            return;
        }
        // Marks that a platform object was created, even if preload later leaves it not ready.
        initFinished = true;
        String appSecret = info.getThirdPartyAppsecret();
        // As for interstitials and videos, "_YS" platforms take the secret as JSON with the
        // template's show time and address.
        if (mPlatformName.endsWith("_YS") && mGlobalConfig != null) {
            try {
                // If building the JSON throws, appSecret keeps the plain secret, because the
                // assignment happens only after toString succeeds.
                appSecret = new JSONObject().put("appSecret", appSecret).put("time", mGlobalConfig.getTemplateShowTime())
                        .put("htmlUrl", mGlobalConfig.getTemplateUrl()).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The status is read right after preload returns, so only a platform already ready at that
        // point is shown; any other status reports "not ready".
        splashPlatform.preload(mActivity, info.getThirdPartyAppkey(), appSecret, thirdBlockId, mOurBlockId, mSplashAdListener);
        // status code 2: platform is ready
        if (splashPlatform.getStatusCode(mOurBlockId) == 2) {
            splashPlatform.show(mContainer, thirdBlockId, mOurBlockId);
            if (mGlobalConfig != null) {
                mGlobalConfig.isShowView();
            }
        } else {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "not ready");
            }
        }
    }

    /**
     * The first non-null result is cached and reused; a null result is not cached, so later calls
     * ask AdConfigAnalysis again.
     */
    private SplashConfigManager getConfigProcessor() {
        if (mSplashConfigManager == null) {
            mSplashConfigManager = (SplashConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(4);
        }
        return mSplashConfigManager;
    }

}
