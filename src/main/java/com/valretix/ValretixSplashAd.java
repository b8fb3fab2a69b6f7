/*
 * Builds and runs a splash ad inside a caller-supplied container. The constructor validates its
 * arguments, prepares the splash directory and adds a child layout sized to part of the screen,
 * then shows an ad from configuration cached in PrefUtil through a SplashMediationStrategy. Stale,
 * missing or unparsable configuration, and every failure or dismissal, lead to syncSplashConfig,
 * which requests fresh configuration over HTTP and hands it to the strategy. An inner
 * SplashAdListener translates strategy callbacks for the client listener, and a flag toggled by
 * onPause and onResume decides whether a dismissal is passed on at once or waits for the activity
 * to return.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.common.utils.ScreenUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.factory.SplashFactory;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;
import com.valretix.properties.ClientProperties;
import com.valretix.strategy.SplashMediationStrategy;
import com.valretix.strategy.SplashStrategy;

import java.io.File;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ValretixAds splash ad API wrapper.
 */
public final class ValretixSplashAd {
    private static final String TAG = "ValretixAds_ValretixSplashAd";
    private Activity mActivity;
    private Context mContext;
    private boolean waitingOnRestart = false;
    private SplashAdListener mInnerSplashAdListener;
    private IValretixAdsListener mValretixAdsListener;
    private String mAppKey;
    private String mOurBlockId;
    /**
     * Holds just mOurBlockId, in the array form that HttpHelper.getConfig takes for the config
     * request.
     */
    private String[] mOurBlockIds;
    /**
     * False at construction and after onPause; a dismissal arriving while false is held back and
     * replayed by the next onResume, while one arriving when true reaches the client at once.
     */
    private boolean ifActivityChangeToResume;
    /** True while a config request runs; a failure reported meanwhile starts no other sync. */
    private boolean mSyncing;
    /**
     * Created by initData from cached config or by a successful sync, whichever comes first; the
     * lifecycle methods use it to find the platform showing the ad.
     */
    private SplashStrategy mSplashPolicy;
    private ViewGroup mParentContainer;
    /**
     * The child layout added by initView; it stays null when the activity was finishing or the
     * splash directory check failed, and a strategy created afterwards receives that null.
     */
    private ViewGroup mContainer;
    private ViewGroup mWindowContainer;

    public ValretixSplashAd(Activity activity,
                         ViewGroup windowContainer,
                         String ourBlockId,
                         IValretixAdsListener listener) {
        Log.i(TAG, "----------ValretixSplash init----------");
        // When the SDK is not initialised the listener gets INTERNAL_ERROR and the object is left
        // with no strategy, so the lifecycle methods later do nothing beyond their flag updates.
        if (!ValretixAds.isInit()) {
            Log.e(TAG, "ValretixAds is not initialized");
            if (listener != null) {
                listener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "ValretixAds is not initialized");
            }
            return;
        }
        if (ValretixAdsConfig.DEV_MODE) {
            Date currentTime = new Date(System.currentTimeMillis());
            String timeString = ClientProperties.sSimpleDateFormat.format(currentTime);
            AcceptanceTools.getInstance().setInterfaceInfo(timeString + " ValretixSplashAd 初始化\n\n");
        }
        // check param
        if (null == activity) {
            throw new RuntimeException("SplashAd param Activity not be null");
        } else {
            // The application context serves preferences, screen size and HTTP, while the activity
            // is kept for views and for the isFinishing checks that gate client callbacks.
            mContext = activity.getApplicationContext();
            mActivity = activity;
        }
        if (null == windowContainer) {
            throw new RuntimeException("SplashAd param parentcontainer not be null");
        }
        mWindowContainer = windowContainer;
        if (TextUtils.isEmpty(ourBlockId)) {
            throw new RuntimeException("SplashAd param ourBlockId not be empty");
        }
        mOurBlockId = ourBlockId;
        mOurBlockIds = new String[]{ourBlockId};
        mAppKey = ClientProperties.getAppKey();
        // The same type code 4 is sent as adType by syncSplashConfig.
        AdConfigAnalysis.getInstance().createConfigManager(4);
        mValretixAdsListener = listener;
        // 创建SDK listener
        mInnerSplashAdListener = new SplashAdListener() {
            @Override
            public void onAdsPresent(String blockId) {
                if (null != mValretixAdsListener) {
                    mValretixAdsListener.onAdsPresent(blockId);
                }
            }

            @Override
            public void onAdSkip(long countdown) {
                // A skip goes straight to the client as SKIPPED, without starting a sync or
                // consulting the resume flag.
                if (null != mValretixAdsListener) {
                    mValretixAdsListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.SKIPPED);
                }
            }

            @Override
            public void onAdsDismissed(String blockId, ValretixAds.FinishState state) {
                // Unlike the failure path, a dismissal starts a sync even if one is already
                // running.
                syncSplashConfig();
                // With the flag true the client sees COMPLETED whatever state was passed in;
                // otherwise the flag is set so an onResume that follows replays this dismissal.
                if (ifActivityChangeToResume) {
                    //兼容切换到前台才要去掉广告布局
                    if (null != mActivity && !mActivity.isFinishing()) {
                        if (null != mValretixAdsListener) {
                            mValretixAdsListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
                        }
                    }
                } else {
                    ifActivityChangeToResume = true;
                }
            }

            // Every failure, including those raised from this class, starts a config sync unless
            // one is running. It reaches the client as INTERNAL_ERROR under the block id.
            @Override
            public void onAdsFailure(String blockId, ValretixAdsError error, String message) {
                if (!mSyncing) {
                    syncSplashConfig();
                }

                if (null != mActivity && !mActivity.isFinishing()) {
                    if (null != mValretixAdsListener) {
                        mValretixAdsListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, message);
                    }
                }
            }

            @Override
            public void onAdsClick(String blockId) {
                if (null != mValretixAdsListener) {
                    mValretixAdsListener.onAdsClick(blockId);
                }
            }

            @Override
            public void onAdsReady(String blockId) {

            }

        };
        // 根据参数配置，确定加载模式
        if (checkSplashFilePath()) {
            //Splash initial report
            ReportHelper.Builder build = new ReportHelper.Builder()
                    .setEventType("15");
            ReportHelper.getInstance().reportSplash(build);
            // initView runs first because initData hands mContainer to the strategy it creates.
            initView();
            initData();
        } else {
            Log.e(TAG, "checkSplashFilePath error!!!");
            if (null != mInnerSplashAdListener) {
                mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "Splash file path have error because it may has not WRITE_EXTERNAL_STORAGE permission.");
            }
        }

    }


    /**
     * Creates the directory with its parents when absent and returns the mkdirs result; otherwise
     * deletes each entry listed directly in it, where a non-empty subdirectory stays because
     * File.delete fails on it, and returns true. Any exception gives false, including the
     * NullPointerException thrown when listFiles returns null.
     */
    private static boolean checkSplashFilePath() {
        try {
            File file = new File(ValretixAdsConfig.AD_SPLASH_ROOT_PATH);
            if (!file.exists()) {
                return file.mkdirs();
            } else {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].exists()) {
                        files[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public void onRestart() {
        // Before a strategy exists the name is "", so the flag is not set.
        if ("Adview".equals(getPlatformName())) {
            waitingOnRestart = true;
        }
    }

    public void onResume() {
        Log.d(TAG, "onResume");

        // A true flag here means a dismissal came while paused, or no pause happened since the
        // last resume; either way the inner listener syncs and, if the activity is alive, tells
        // the client COMPLETED, since it ignores the SKIPPED passed here.
        if (ifActivityChangeToResume) {
            if (null != mInnerSplashAdListener) {
                mInnerSplashAdListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.SKIPPED);
            }
        }
        // Set afterwards so a dismissal while in the foreground reaches the client at once.
        ifActivityChangeToResume = true;
        if (null != mSplashPolicy && mSplashPolicy instanceof SplashMediationStrategy) {
            // The platform is looked up by name through SplashFactory on each call, and a null
            // lookup is skipped.
            BaseSplashPlatform splashPlatform = SplashFactory.getPlatform(((SplashMediationStrategy) mSplashPolicy)
                    .getPlatformName());
            if (null != splashPlatform) {
                splashPlatform.onResume();
            }

        }
    }

    public void onPause() {
        Log.d(TAG, "onPause");
        // Cleared so a dismissal during the background is held until onResume.
        ifActivityChangeToResume = false;
        if (null != mSplashPolicy && mSplashPolicy instanceof SplashMediationStrategy) {
            BaseSplashPlatform splashPlatform = SplashFactory.getPlatform(((SplashMediationStrategy) mSplashPolicy)
                    .getPlatformName());
            if (null != splashPlatform) {
                splashPlatform.onPause();
            }
        }
    }

    public void onStop() {

    }

    public void onDestroy() {
        if (mSplashPolicy instanceof SplashMediationStrategy) {
            BaseSplashPlatform splashPlatform = SplashFactory.getPlatform(((SplashMediationStrategy) mSplashPolicy)
                    .getPlatformName());
            if (null != splashPlatform) {
                splashPlatform.onDestory();
            }
        }
    }

    public String getPlatformName() {
        String platformName = "";

        if (null != mSplashPolicy && mSplashPolicy instanceof SplashMediationStrategy) {
            platformName = ((SplashMediationStrategy) mSplashPolicy)
                    .getPlatformName();
        }

        return platformName;
    }

    private void initView() {
        if (null != mActivity && !mActivity.isFinishing()) {
            int screenWidth = ScreenUtil.getScreenWidth(mContext);
            // 屏幕高度
            int screenHeight = ScreenUtil.getScreenHeight(mContext);

            mContainer = new RelativeLayout(mActivity);
            mContainer.setBackgroundColor(Color.TRANSPARENT);
            ViewGroup.LayoutParams playParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The layout takes 1080/1280 of the screen height and the full width; a
            // 1920-pixel-high screen gives a 1620-pixel container.
            playParams.height = (int) (1080.00f / 1280 * screenHeight);
            playParams.width = screenWidth;

            mWindowContainer.addView(mContainer, playParams);
        }

    }

    private void initData() {
        PrefUtil.getInstance(mContext, "ValretixAds");
        String globalConfig = PrefUtil.getString("splash_global_config");
        try {
            // The strategy built here uses the block id saved in preferences, whereas the one
            // built after a sync uses mOurBlockId.
            String ourBlockId = PrefUtil.getString("splash_ourBlockId");

            long lastUpdateTimestamp = PrefUtil.getLong("lastUpdateTimestamp");
            // Thirty minutes, 1,800,000 ms, unless stored global config supplies its own life
            // cycle.
            long lifeCycle = 30 * 60 * 1000L;

            if (!TextUtils.isEmpty(globalConfig)) {
                GlobalConfig config = new GlobalConfig();
                config.decode(new JSONObject(globalConfig));
                lifeCycle = config.getLifeCycle();
            }
            LogUtil.d(TAG, "overTime-->" + (System.currentTimeMillis() - lastUpdateTimestamp));
            LogUtil.d(TAG, "lastUpdateTimestamp-->" + lastUpdateTimestamp);
            // A timestamp of 0 skips the age check. With the default life cycle, config last
            // updated 40 minutes ago is 2,400,000 ms old, over 1,800,000, so SPLASH_CONFIG_TIMEOUT
            // is reported, which starts a sync, and nothing is shown.
            if (lastUpdateTimestamp != 0 && (System.currentTimeMillis() - lastUpdateTimestamp > lifeCycle)) {
                LogUtil.w(TAG, "over lifeCycle and sync config");
                if (mInnerSplashAdListener != null) {
                    mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.SPLASH_CONFIG_TIMEOUT,
                            "It need sync config because the config over lifecycle.");
                }
                return;
            }
            if (mSplashPolicy == null) {
                mSplashPolicy = new SplashMediationStrategy(mActivity,
                        mContainer, mAppKey, ourBlockId, mInnerSplashAdListener);

                String splashDataStr = PrefUtil.getString("splash_data");
                if (!TextUtils.isEmpty(splashDataStr)) {
                    JSONObject splashData = new JSONObject(splashDataStr);
                    // Cached JSON goes through parseMediationConfig before the strategy chooses a
                    // platform and shows; a successful sync only calls parseData and shows
                    // nothing.
                    mSplashPolicy.parseData(HttpHelper.parseMediationConfig(splashData));
                    mSplashPolicy.chosePlatformAndShow(null);
                } else {
                    if (mInnerSplashAdListener != null) {
                        mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.SPLASH_CONFIG_ERROR,
                                "Sync config because it has not config.");
                    }
                }
            }
        } catch (JSONException e) {
            // The strategy may already exist when the splash data fails to parse, so a later sync
            // result is parsed into that instance.
            e.printStackTrace();
            if (mInnerSplashAdListener != null) {
                mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Splash config parse error.");
            }
        }
    }

    /**
     * @Title: syncSplashConfig
     * @Description: sync splash config
     */
    private void syncSplashConfig() {
        int adType = 4;
        String channel = IdsUtil.getChannel(mContext);
        String notReqProvider = null;

        //Splash request config report
        ReportHelper.Builder build = new ReportHelper.Builder()
                .setEventType("01");
        ReportHelper.getInstance().reportSplash(build);
        final long startTime = System.currentTimeMillis();
        // Set before the request so failures reported while it runs, including those from the
        // callbacks below, start no further sync.
        mSyncing = true;
        HttpHelper.getInstance().getConfig(mContext, adType, mAppKey, mOurBlockIds, channel, notReqProvider, new AdRequestStateListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailed(int requestType, int errorCode) {
                if (null != mInnerSplashAdListener) {
                    // This failure is reported while mSyncing is still true, so it does not start
                    // another request; clearing the flag only afterwards keeps a failing request
                    // from retrying itself endlessly.
                    mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Http onRequestFailed");
                }
                // Dropping the stored global config makes the next initData fall back to the
                // 30-minute life cycle.
                PrefUtil.putString("splash_global_config", null);
                mSyncing = false;
            }

            @Override
            public void onRequestSuccess(int requestType, Map<String, Object> data) {
                Log.d(TAG, "time-->" + (System.currentTimeMillis() - startTime));
                // A null result is dropped with no callback; an empty map is reported as a
                // failure.
                if (null != data) {
                    if (data.isEmpty()) {
                        if (null != mInnerSplashAdListener) {
                            mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Splash config request returned empty.");
                        }
                    } else {
                        // A strategy made here uses mOurBlockId and whatever mContainer holds,
                        // possibly null.
                        if (null == mSplashPolicy) {
                            mSplashPolicy = new SplashMediationStrategy(mActivity, mContainer, mAppKey,
                                    mOurBlockId, mInnerSplashAdListener);
                            mSplashPolicy.parseData(data);
                        } else {
                            mSplashPolicy.parseData(data);
                        }
                    }

                }
                mSyncing = false;
            }
        });
    }
}
