/*
 * Drives one Adx splash ad from config to display. The constructor wraps the caller's listener
 * with reporting and starts a three-second wait for config. parseData takes the first ad and
 * starts a second timeout from the ad's wait time, and downloadResource fetches the first image
 * into the splash cache folder. chosePlatformAndShow then checks the cached image and builds the
 * SplashAdView on the UI thread. The flags isConfig, isShowing, isDownloading and isFailed are
 * shared between these steps and the delayed timeouts, which report failure only while the step
 * they guard has not been reached; lifecycle calls reach the view once it exists.
 */
package com.valretix.strategy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adx.SplashAdView;
import com.valretix.common.utils.BitmapUtil;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ScreenUtil;
import com.valretix.listener.SplashAdListener;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 开屏广告获取到准备好的广告物料之后的计划
 */
public class SplashAdxStrategy implements SplashStrategy {

    private static final String TAG = "ValretixAds_SplashAdxStrategy";//Tag

    private Context mContext;//应用全局上下文

    private Activity mActivity;//Activity

    /**
     * Set when the image download starts and cleared on completion or failure;
     * chosePlatformAndShow returns at once while it is true.
     */
    private boolean isDownloading;

    private String mPosId;//代码位id

    private String mAppId;//媒体appId

    private SplashAdListener mSplashAdListener;//监听器

    private ViewGroup mContainer;//容器

    /**
     * First ad of the parsed AdData, set by parseData; the reporting callbacks read its tracking
     * URLs and the view is built from it, so those paths need parseData to have run first.
     */
    private AdData.AdInfo mAdInfo;

    private boolean isConfig;//是否开始了配置

    /**
     * Replaced by parseData, or created by chosePlatformAndShow while still null, so it only ever
     * holds the handler of the latest timeout posted.
     */
    private Handler mHandler;//倒计时等待最长请求时间

    /**
     * Keys are image URLs with a download in flight, used to skip a second download of the same
     * URL; the whole map is cleared when any download completes or fails.
     */
    private Map<String,String> mDownloadingUrls;

    /**
     * Null until the UI-thread runnable in chosePlatformAndShow builds it, so the lifecycle
     * methods do nothing before then.
     */
    private SplashAdView mSplashAdView;

    /**
     * Set on the UI thread just before the view is built; the wait-time timeouts stay silent once
     * it is true.
     */
    private boolean isShowing;

    private boolean isFailed;//已回调失败

    /**
     * Builds the listener used internally: each callback does its own DSP and Adx reporting first
     * and then forwards to the caller's listener. onAdsReady is dropped, onAdSkip is never
     * forwarded and only the first onAdsFailure is.
     */
    public SplashAdxStrategy(final Activity activity,final ViewGroup container,String appId,String posId,
                          final SplashAdListener splashAdListener){
        // The application context serves the install and screen checks, while the Activity itself
        // is needed for runOnUiThread and for building the view.
        mContext = activity.getApplicationContext();
        mDownloadingUrls = new HashMap<>();
        mContainer = container;
        mActivity = activity;
        mAppId = appId;
        mPosId = posId;
        mSplashAdListener = new SplashAdListener() {

            @Override
            public void onAdsReady(String adPlatform) {

            }

            @Override
            public void onAdsPresent(String adPlatform) {
                // Every show-tracking URL goes to the DSP before the Adx event and before the
                // caller hears of it; a null or empty list skips straight to the Adx report.
                if (mAdInfo.getEventTraking().getReportDataShowUrls()!= null && !mAdInfo.getEventTraking().getReportDataShowUrls().isEmpty()) {
                    Iterator<String> it = mAdInfo.getEventTraking().getReportDataShowUrls().iterator();
                    while (it.hasNext()){
                        String showUrl = it.next();
                        ReportHelper.getInstance().reportToDsp(showUrl);
                    }
                }
                // Event codes are plain strings passed to AdxReportHelper together with the ad and
                // the position id.
                AdxReportHelper.report(mAdInfo,mPosId,"05");
                if (splashAdListener != null) {
                    splashAdListener.onAdsPresent(adPlatform);
                }
            }

            @Override
            public void onAdsClick(String adPlatform) {
                LogUtil.d(TAG,"onAdClicked");
                // Click tracking follows the show path: each click URL to the DSP, then the Adx
                // event, then the caller.
                if (mAdInfo.getEventTraking().getReportDataClickUrls()!= null && !mAdInfo.getEventTraking().getReportDataClickUrls().isEmpty()) {
                    Iterator<String> it = mAdInfo.getEventTraking().getReportDataClickUrls().iterator();
                    while (it.hasNext()){
                        String clickUrl = it.next();
                        ReportHelper.getInstance().reportToDsp(clickUrl);
                    }
                }
                AdxReportHelper.report(mAdInfo,mPosId,"06");
                if (splashAdListener != null) {
                    splashAdListener.onAdsClick(adPlatform);
                }
            }

            @Override
            public void onAdSkip(long userTime) {
                LogUtil.d(TAG,"userTime-->"+userTime);
                // The skip time is stored on the ad, narrowed from long to int, so the Adx report
                // that follows carries it.
                mAdInfo.setpUsedTime((int) userTime);
                AdxReportHelper.report(mAdInfo,mPosId,"16");
            }

            @Override
            public void onAdsDismissed(String adPlatform,ValretixAds.FinishState finishState) {
                LogUtil.d(TAG,"onAdDismissed");
                // Dismissal is reported to Adx only; no DSP tracking URLs are sent for it.
                AdxReportHelper.report(mAdInfo,mPosId,"07");
                if (splashAdListener != null) {
                    splashAdListener.onAdsDismissed(adPlatform,finishState);
                }
            }

            @Override
            public void onAdsFailure(String adPlatform,ValretixAdsError adsError, String message) {
                // Only the first failure reaches the caller, and it stops a later show.
                if (isFailed) {
                    return;
                }
                isFailed = true;
                if (splashAdListener != null) {
                    splashAdListener.onAdsFailure(adPlatform,adsError, message);
                }
            }
        };
        // Config timeout: if parseData has not set isConfig within 3 seconds, failure is reported.
        // Only onDestory cancels this runnable, and only while parseData has not replaced the
        // handler; after parseData it stays silent because isConfig is then true.
        if (mActivity != null && !mActivity.isFinishing()){
            // The handler uses the main looper, so the timeout runs on the UI thread; 3 seconds
            // becomes 3000 ms. If the Activity is already finishing, no config timeout is armed at
            // all.
            mHandler = new Handler(Looper.getMainLooper());
            LogUtil.d(TAG,"dsp getConfig waitime-->"+3);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isConfig && mSplashAdListener != null){
                        mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR,"SplashAd getConfig getTimeOut");
                    }
                    LogUtil.d(TAG,"parseData ticked");
                }
            }, TimeUnit.SECONDS.toMillis(3));
        }
    }

    @Override
    public void onResume() {
        // Lifecycle events are forwarded only once the view exists.
        if (mSplashAdView != null) {
            mSplashAdView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mSplashAdView != null) {
            mSplashAdView.onPause();
        }
    }

    @Override
    public void onDestory() {
        if (mSplashAdView != null) {
            mSplashAdView.onDestory();
        }
        if (mHandler != null) {
            // A null token removes every pending callback and message on the handler currently
            // held.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void parseData(Map<String, Object> dataMap) {
        // A null or empty map is ignored, so isConfig stays false and the constructor's timeout
        // later reports failure.
        if (dataMap != null && !dataMap.isEmpty()){
            isConfig = true;
            // Only the first ad is used; the map must hold an AdData under the key "AdData" with
            // at least one ad, or this line throws.
            mAdInfo = ((AdData)dataMap.get("AdData")).getAdInfos().get(0);
            if (mActivity != null && !mActivity.isFinishing()){
                // The wait time is in seconds: a value of 5 posts the timeout 5000 ms later, and
                // it fails the ad unless showing has begun. Setting mHandler here also stops
                // chosePlatformAndShow from posting its own timeout.
                mHandler = new Handler(Looper.getMainLooper());
                LogUtil.d(TAG,"waitime-->"+mAdInfo.getExtraInfo().getWaitTime());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isShowing && mSplashAdListener != null){
                            mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR,"SplashAd parseData getTimeOut");
                        }
                        LogUtil.d(TAG,"parseData ticked");
                    }
                }, TimeUnit.SECONDS.toMillis(mAdInfo.getExtraInfo().getWaitTime()));
            }
            // The download starts even when the Activity is finishing, in which case no wait-time
            // timeout is armed.
            downloadResource(mAdInfo);
        }
    }

    @Override
    public void downloadResource(final AdData.AdInfo adInfo) {
        LogUtil.d(TAG,"downloadResource ThreadName-->"+Thread.currentThread().getName());
        if (adInfo != null){
            // Event "03" is sent before the URL is checked, so it goes out even when the image URL
            // proves empty.
            AdxReportHelper.report(adInfo,mPosId,"03");
            // Only the first image URL is fetched; an empty URL list throws here.
            String imgUrl = adInfo.getExtraInfo().getImgUrls().get(0);
            if (!TextUtils.isEmpty(imgUrl)){
                String fileName = null;
                try {
                    // The file name is the text after the last slash, so .../splash/a.jpg gives
                    // a.jpg, and a URL ending in a slash gives an empty name that fails below.
                    // getImgPath applies the same rule, so the show step finds this file.
                    fileName = imgUrl.substring(imgUrl.lastIndexOf("/")+1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(fileName)) {
                    // 判断是否正在下载
                    if (mDownloadingUrls.containsKey(imgUrl)) {
                        LogUtil.d(TAG,"imgUrl is exist");
                        return;
                    }
                    File dir = new File(ValretixAdsConfig.AD_SPLASH_ROOT_PATH);
                    if (!dir.exists()) {
                        // Creates the cache folder and any missing parents before the download
                        // writes into it.
                        dir.mkdirs();
                    }
                    // The root path is joined directly, so it must already end with a separator.
                    String targetPath = ValretixAdsConfig.AD_SPLASH_ROOT_PATH + fileName;
                    mDownloadingUrls.put(imgUrl,targetPath);
                    HttpHelper.getInstance().rangeDownload(imgUrl, targetPath, new DownloadListener() {
                        @Override
                        public void onDownloadStarted() {
                            isDownloading = true;
                        }

                        @Override
                        public void onDownloadProcess(double progress, long downloadSize) {
                        }

                        @Override
                        public void onDownloadCompleted() {
                            AdxReportHelper.report(adInfo,mPosId,"04");
                            // The map and isDownloading must be reset before showing, since
                            // chosePlatformAndShow returns early while isDownloading is true.
                            mDownloadingUrls.clear();
                            isDownloading = false;
                            chosePlatformAndShow(adInfo);
                        }

                        @Override
                        public void onDownloadFailed(String errorMsg) {
                            // Resetting the flag and map here lets a later downloadResource call
                            // fetch the same URL again.
                            isDownloading = false;
                            mDownloadingUrls.clear();
                            if (mSplashAdListener != null){
                                mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR,"img "+errorMsg);
                            }
                        }
                    });
                } else {
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, "img fileName is empty");
                    }
                }
            } else {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, "imgUrl is empty");
                }
            }
        }
    }

    @Override
    public void load() {

    }

    @Override
    public void chosePlatformAndShow(final AdData.AdInfo adInfo) {
        // This timeout is armed only when no handler exists yet, which after parseData happens
        // only if the Activity was finishing; otherwise parseData's timeout already covers the
        // show.
        if (adInfo!= null && mHandler == null){
            LogUtil.d(TAG,"chosePlatformAndShow waitime-->"+adInfo.getExtraInfo().getWaitTime());
            mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isShowing && mSplashAdListener != null){
                        mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR,"SplashAd show getTimeOut");
                    }
                    LogUtil.d(TAG,"chosePlatformAndShow ticked");
                }
            }, TimeUnit.SECONDS.toMillis(adInfo.getExtraInfo().getWaitTime()));
        }
        // A null ad or a download still in progress ends the call with no callback.
        if (adInfo == null || isDownloading) {
            return;
        }
        // 检测如果目标应用已经安装则然后退出
        if (adInfo.getBasicInfo().getJumpType() == 0 || 7 == adInfo.getBasicInfo().getJumpType()){
            if (TextUtils.isEmpty(adInfo.getBasicInfo().getDeepLink()) && ContextUtil.isApplicationInstalled(mContext, adInfo.getBasicInfo().getPackageName())) {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, adInfo.getBasicInfo().getPackageName() + " is installeds");
                }
                return;
            }
        }
        // The local path is rebuilt from the first image URL with the download's naming rule, so
        // no record of the finished download is needed.
        final String imgPath = getImgPath(adInfo.getExtraInfo().getImgUrls().get(0));
        if (TextUtils.isEmpty(imgPath)) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, "imgUrl is empty");
            }
            return;
        }
        File file = new File(imgPath);
        if (file.exists()) {
            // A width or height of -1 sends the call to the else branch, which deletes the file
            // and reports failure.
            int[] imageDimenByPathName = BitmapUtil.getImageDimenByPathName(file.getAbsolutePath());
            int imgWidth = imageDimenByPathName[0];
            int imgHeight = imageDimenByPathName[1];
            if (imgWidth != -1 && imgHeight != -1){
                // The image must match the screen orientation: in portrait a 1080x1920 image
                // passes and a 1920x1080 one fails, and a square image passes in either
                // orientation.
                if (ScreenUtil.isPortrait(mContext)) {
                    if (imgHeight < imgWidth){
                        LogUtil.w(TAG,"adx splash portrait but imgheight < imgwidth");
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, "adx splash portrait but imgheight < imgwidth");
                        }
                        return;
                    }
                }else {
                    if (imgWidth < imgHeight){
                        LogUtil.w(TAG,"adx splash landscape but imgWidth < imgheight");
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, "adx splash landscape but imgWidth < imgheight");
                        }
                        return;
                    }
                }
                LogUtil.d(TAG,"imgWidth -->"+imgWidth+" imgHeight-->"+imgHeight);
                int screenWidth = ScreenUtil.getScreenWidth(mContext);
                int screenHeight = ScreenUtil.getScreenHeight(mContext);
                LogUtil.d(TAG,"screenWidth-->"+screenWidth+" screenHeight-->"+screenHeight);
                // The requested decode height is 1080/1280 of the screen height, so 1920 becomes
                // 1620, while the width is the full screen width.
                final Bitmap bitmap = BitmapUtil.getBitmapFromFile(imgPath, screenWidth, (int) (screenHeight * 1080.0f / 1280.0f));
                // If the Activity is finishing, nothing is shown and no callback is made here.
                if (mActivity != null && !mActivity.isFinishing()){
                    // The view is built on the UI thread. isShowing is set there, which silences
                    // any timeout that fires later; a failure already reported stops the show.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFailed) {
                                return;
                            }
                            isShowing = true;
                            // The view is built from mAdInfo, not the adInfo argument; both are
                            // the same ad when the call comes from the download path.
                            mSplashAdView = new SplashAdView(mActivity, mContainer, mAdInfo, bitmap, mSplashAdListener);
                        }
                    });
                }
            } else {
                // The unreadable image is removed so it is no longer left at the path that
                // getImgPath resolves to.
                file.delete();
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, "img File corruption,delte!!!");
                }
            }
        }
    }

    /**
     * 根据服务器返回的图片url,获取本地存放的文件路径
     * @param imgUrl 远程图片url
     */
    private String getImgPath(String imgUrl){
        // Returns null for an empty URL, or for a URL ending in a slash once the name is cut out
        // below.
        if (TextUtils.isEmpty(imgUrl)){
            return null;
        }
        String fileName = null;
        try {
            // With no slash, lastIndexOf gives -1 and substring starts at 0, so the whole URL
            // becomes the name.
            fileName = imgUrl.substring(imgUrl.lastIndexOf("/")+1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(fileName)){
            return null;//获取不到文件名,直接返回
        }
        // Must match targetPath in downloadResource, for example .../a.jpg resolves to
        // AD_SPLASH_ROOT_PATH followed by a.jpg.
        return ValretixAdsConfig.AD_SPLASH_ROOT_PATH + fileName;
    }


}
