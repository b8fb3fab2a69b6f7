/*
 * Loads Oppo native ads through the Oppo SDK, stores each ready ad as a NativeAdBean in
 * NativeCacheManager, and passes show and click on to the Oppo ad data. preload checks that the
 * SDK class is present and the permissions are granted, then on the UI thread initialises the SDK
 * unless the shared oppoStatus flag says it already was, and loads an ad. A successful load starts
 * an icon download, and only its completion marks the ad cached and calls onCacheReady. show binds
 * the latest ad to a view and records it by title and desc, click finds the recorded ad again, and
 * the request, cache, show and click stages each send a ReportHelper event.
 */
package com.valretix.platform.nativead;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.network.ReportHelper.Builder;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.Utils;
import com.valretix.listener.InterstitialAdEventListener;
import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.ad.NativeAd;
import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;
import com.oppo.mobad.api.params.NativeAdError;

import java.util.HashMap;
import java.util.List;

/**
 * Native ad adapter for the Oppo SDK. mStatusCode goes 0 (idle), 1 (loading), 2 (cached), 3
 * (shown), 4 (failed). Only one ad's data is held at a time, and mShownAdData keys shown ads by title
 * plus desc for later clicks.
 */
public class OppoNative extends BaseNativePlatform {

    /**
     * Looked up by reflection in preload, so the adapter does nothing when this SDK class is not
     * in the app.
     */
    public static final String CLASS_NAME = "com.oppo.mobad.api.ad.NativeAd";
    /**
     * Sent as the DSP version in every report this adapter makes.
     */
    public static final String VERSION = "2.4.9";
    public static final String NAME = "Oppo";

    private static final String TAG = "ValretixAds_OppoNative";

    /**
     * Kept across preloads; a later preload with a null listener keeps the earlier one.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener;
    /**
     * Set only on the first preload, while mContext is still null, so later activities are not
     * used to build the NativeAd.
     */
    private Activity mActivity;
    private Context mContext;
    /**
     * Created once, after the first preload's delay, and reused by later preloads, which only call
     * loadAd on it; it keeps the blockId and activity it was built with.
     */
    private NativeAd mNativeAd;
    /**
     * One value for the whole adapter; getStatusCode returns it whatever block id is asked for.
     */
    private int mStatusCode = 0;
    /**
     * Keeps its last non-empty value, so a preload with an empty ourBlockId reports and caches
     * under the previous one.
     */
    private String mOurBlockId = "";
    /**
     * Only the first ad of the latest successful load; show binds this one.
     */
    private INativeAdData mINativeAdData;

    /**
     * Filled by show and read by click; entries are only added, and an ad whose title plus desc
     * matches an earlier one replaces it.
     */
    private HashMap<String, INativeAdData> mShownAdData = new HashMap<>();

    @Override
    public void preload(Activity activity, final String appKey, final String blockId, String appSecret, String ourBlockId,
                        InterstitialAdEventListener interstitialAdEventListener) {


        // 检测类是否存在
        try {
            // Class.forName throws when the class is absent; the catch then ends preload without
            // calling the listener and without touching the status.
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        LogUtil.i(TAG, "Oppo_Native preload: " + appKey + " " + blockId + " " + ourBlockId);

        if (interstitialAdEventListener != null) {
            mInterstitialAdEventListener = interstitialAdEventListener;
        }
        if (mContext == null) {
            mActivity = activity;
            mContext = activity.getApplicationContext();
        }

        //赋值ourBlockId
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // An empty platform blockId ends preload after the listener, context and ourBlockId are
        // stored, with no callback and no status change.
        if (TextUtils.isEmpty(blockId)) {
            return;
        }

        // 检查权限
        if (!ContextUtil.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                || !ContextUtil.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Both READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE must be granted; missing either
            // fails with PERMISSION_ERROR before the request report is sent, leaving mStatusCode
            // unchanged.
            LogUtil.e(TAG, "permission error!");
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.PERMISSION_ERROR, "permission error!");
            }
            return;
        }

        //三方请求上报
        Builder builder = new Builder().setEventType("03")
                .setDspId(OppoNative.NAME).setDspVersion(OppoNative.VERSION).setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportNative(builder);

        // Set before the UI-thread work runs, so a status query right after preload already sees
        // the request in flight.
        mStatusCode = 1;
        // SDK init, NativeAd construction and loadAd all run on the UI thread of the activity
        // passed to this call, even when it differs from mActivity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // oppoStatus is a static flag in ValretixAdsConfig, so MobAdManager.init runs once
                // for all adapters sharing it, with the appKey of the first preload to get here.
                if (!ValretixAdsConfig.oppoStatus) {
                    ValretixAdsConfig.oppoStatus = true;
                    MobAdManager.getInstance().init(mContext, appKey);
                }

                if (mNativeAd != null) {
                    mNativeAd.loadAd();
                } else {
                    // new Handler() binds to the UI thread's looper because this runs inside
                    // runOnUiThread; the NativeAd is built and first loaded 1000 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mNativeAd = new NativeAd(mActivity, blockId, new INativeAdListener() {
                                @Override
                                public void onAdSuccess(List list) {
                                    LogUtil.d("INativeAdListener", "onAdSuccess");
                                    // A null or empty list leaves mStatusCode at 1 and calls no
                                    // listener method.
                                    if (list != null && list.size() > 0) {
                                        mINativeAdData = (INativeAdData) list.get(0);
                                        // The icon download below fills the bean from this ad,
                                        // even if a later success has replaced mINativeAdData.
                                        final INativeAdData adData = mINativeAdData;
                                        // An invalid ad, or a valid one with no icon files, fails
                                        // with THIRD_INFO_BEAN_ERROR and status 4 without any
                                        // download.
                                        if (mINativeAdData.isAdValid()) {
                                            final NativeAdBean nativeAdBean = new NativeAdBean();
                                            nativeAdBean.platformName = NAME;
                                            nativeAdBean.ourBlockId = mOurBlockId;

                                            if (mINativeAdData.getIconFiles() != null && mINativeAdData.getIconFiles().size() > 0) {
                                                String iconUrl = ((INativeAdFile) mINativeAdData.getIconFiles().get(0)).getUrl();
                                                final String fileName = Utils.md5(iconUrl);
                                                // The bean's iconUrl becomes this local path,
                                                // AD_NATIVE_PLATFORM_PATH plus Utils.md5 of the
                                                // remote icon URL, not the remote URL itself.
                                                final String path = ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH + fileName;

                                                //下载
                                                HttpHelper.getInstance().rangeDownload(iconUrl, path, new DownloadListener() {
                                                    @Override
                                                    public void onDownloadStarted() {
                                                        LogUtil.d("INativeAdListener", "onDownloadStarted");
                                                    }

                                                    @Override
                                                    public void onDownloadProcess(double progress, long downloadSize) {
                                                        LogUtil.d("INativeAdListener", "onDownloadProcess");
                                                    }

                                                    @Override
                                                    public void onDownloadCompleted() {
                                                        LogUtil.d("INativeAdListener", "onDownloadCompleted");
                                                        // The bean reaches NativeCacheManager only once the
                                                        // icon download completes; a failed download leaves
                                                        // the cache untouched.
                                                        nativeAdBean.iconUrl = path;
                                                        nativeAdBean.imageUrl = "";//Oppo无推荐图片
                                                        nativeAdBean.title = adData.getTitle();
                                                        nativeAdBean.desc = adData.getDesc();
                                                        nativeAdBean.clickUrl = "";
                                                        nativeAdBean.adId = "";

                                                        // Keyed by mOurBlockId as read when the download
                                                        // completes, so a preload with another ourBlockId in
                                                        // between changes the key used.
                                                        NativeCacheManager.getInstance().putNativeBean(mOurBlockId, nativeAdBean);

                                                        // The cached status is set only here, after the icon
                                                        // download, not when onAdSuccess arrives.
                                                        mStatusCode = 2;

                                                        //第三方缓存上报
                                                        Builder builder = new Builder().setEventType("04")
                                                                .setDspId(OppoNative.NAME).setDspVersion(OppoNative.VERSION).setBlockId(mOurBlockId);
                                                        ReportHelper.getInstance().reportNative(builder);

                                                        if (mInterstitialAdEventListener != null) {
                                                            mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                                                        }

                                                    }

                                                    @Override
                                                    public void onDownloadFailed(String error) {
                                                        LogUtil.d("INativeAdListener", "onDownloadFailed:" + error);
                                                        // mINativeAdData still holds the ad after a failed
                                                        // download, so show can still bind it.
                                                        mStatusCode = 4;
                                                        if (mInterstitialAdEventListener != null) {
                                                            mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, error);
                                                        }
                                                    }
                                                });
                                            } else {
                                                mStatusCode = 4;

                                                if (mInterstitialAdEventListener != null) {
                                                    mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_INFO_BEAN_ERROR, "Icon url error");
                                                }
                                            }
                                        } else {
                                            mStatusCode = 4;

                                            if (mInterstitialAdEventListener != null) {
                                                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_INFO_BEAN_ERROR, "The ad is not valid");
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onAdFailed(NativeAdError nativeAdError) {
                                    LogUtil.d("INativeAdListener", "onAdFailed:" + nativeAdError.getCode() + "   " + nativeAdError.getMsg());
                                    // onAdFailed and onAdError are handled alike: status 4 and
                                    // INTERNAL_ERROR with the SDK's code and message; the ad data
                                    // given to onAdError is not used.
                                    mStatusCode = 4;
                                    if (mInterstitialAdEventListener != null) {
                                        mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + nativeAdError.getCode() + "   message:" + nativeAdError.getMsg());
                                    }
                                }

                                @Override
                                public void onAdError(NativeAdError nativeAdError, INativeAdData iNativeAdData) {
                                    LogUtil.d("INativeAdListener", "onAdError:" + nativeAdError.getCode() + "   " + nativeAdError.getMsg());
                                    mStatusCode = 4;
                                    if (mInterstitialAdEventListener != null) {
                                        mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + nativeAdError.getCode() + "   message:" + nativeAdError.getMsg());
                                    }
                                }
                            });
                            // Only this first creation calls loadAd here; later preloads call
                            // loadAd on the existing NativeAd instead.
                            mNativeAd.loadAd();
                        }
                    }, 1000);
                }
            }
        });
    }

    @Override
    public void show(Activity activity, NativeAdBeanPro nativeAdBeanPro, View view) {
        LogUtil.i(TAG, "show:" + nativeAdBeanPro);

        // The Oppo impression and its report happen only with a view and loaded ad data; the
        // status, server report and listener below run either way.
        if (view != null && mINativeAdData != null) {
            //第三方曝光上报
            Builder builder = new Builder().setEventType("14")
                    .setDspId(OppoNative.NAME).setDspVersion(OppoNative.VERSION).setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportNative(builder);

            mINativeAdData.onAdShow(view);
            // The key is title followed by desc, e.g. title "Sale" and desc "50% off" give
            // "Sale50% off"; click rebuilds it from the bean's fields.
            mShownAdData.put(mINativeAdData.getTitle() + mINativeAdData.getDesc(), mINativeAdData);
        }
        mStatusCode = 3;

        //服务端曝光上报
        Builder builderServer = new Builder().setEventType("05")
                .setDspId(OppoNative.NAME).setDspVersion(OppoNative.VERSION).setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportNative(builderServer);

        if (mInterstitialAdEventListener != null) {
            // Uses the bean's ourBlockId rather than mOurBlockId, so nativeAdBeanPro must not be
            // null when a listener is set.
            mInterstitialAdEventListener.onAdShow(nativeAdBeanPro.ourBlockId, NAME);
        }

    }

    @Override
    public void click(View view, NativeAdBeanPro nativeAdBeanPro) {
        LogUtil.i(TAG, "click: " + nativeAdBeanPro);
        // Nothing happens, not even a report, unless a view is given and some ad has already been
        // shown.
        if (view != null && !mShownAdData.isEmpty()) {
            // Matches only when the bean's title and desc equal the Oppo ad's getTitle and getDesc
            // at the time it was shown.
            INativeAdData iNativeAdData = mShownAdData.get(nativeAdBeanPro.title + nativeAdBeanPro.desc);
            if (iNativeAdData != null) {
                // The click goes to the ad recorded at show time, which need not be the one now in
                // mINativeAdData.
                iNativeAdData.onAdClick(view);

                //第三方点击上报
                Builder builder = new Builder().setEventType("06")
                        .setDspId(OppoNative.NAME).setDspVersion(OppoNative.VERSION).setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportNative(builder);

                if (mInterstitialAdEventListener != null) {
                    // Notifies with mOurBlockId, whereas show notifies with the bean's ourBlockId.
                    mInterstitialAdEventListener.onAdClick(mOurBlockId);
                }
            }
        }
    }

    @Override
    public void unbindView(View view, NativeAdBeanPro nativeAdBeanPro) {
        // Only logs; the ad recorded for this view stays in mShownAdData.
        LogUtil.i(TAG, "unbindView: " + nativeAdBeanPro);
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        // The ourBlockId argument is only logged; the single adapter-wide status is returned.
        LogUtil.i(TAG, "getStatusCode: " + ourBlockId + "   " + mStatusCode);
        return mStatusCode;
    }
}
