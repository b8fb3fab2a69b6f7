/*
 * Turns a native ad from the com.oppo.mobad SDK into a splash screen that SplashNativeView draws
 * from a downloaded HTML template. preload checks the app key, the third-party block id and a JSON
 * extraData that holds "time" and "htmlUrl". It then requests the native ad, whose first icon file
 * is downloaded to local storage, and at the same time makes sure the template file is present.
 * When the icon download or the template download finishes and sees the other part already marked
 * ready, mStatusCode becomes 2 and the listener gets onAdsReady. show hands the filled
 * NativeAdBean, template path and time to SplashNativeView on the UI thread. It relays the view's
 * events to the SDK ad data, to ReportHelper and then to the caller's listener, while
 * getStatusCode exposes the status field that all these callbacks write.
 */
package com.valretix.platform.splashnative;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.Utils;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;
import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.ad.NativeAd;
import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;
import com.oppo.mobad.api.params.NativeAdError;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one ad at a time: every preload and show overwrites the same fields, so a
 * later block id replaces the earlier one's listener, activity and block id.
 */
public class Oppo_YSSplash extends BaseSplashPlatform {
    private static final String TAG = "ValretixAds_Oppo_YSSplash";
    /**
     * Sent as the dsp version with every ReportHelper event, next to NAME as the dsp id.
     */
    public static final String VERSION = "2.4.9";
    public static final String NAME = "Oppo_YS";
    public static final String CLASS_NAME = "com.oppo.mobad.api.ad.NativeAd";


    /**
     * Starts at 0. preload sets 4 for a missing app key, block id or extraData and 1 when it
     * starts loading; 2 once icon and template are both ready; 3 after the view presents the ad; 4
     * on any load or download failure.
     */
    private int mStatusCode = 0;
    /**
     * Built once inside the delayed task in preload, then reused by later preloads that call
     * loadAd again.
     */
    private NativeAd mNativeAd;
    /**
     * First ad of the latest successful load; show reports impressions and clicks on it and checks
     * it for null because show can run before any load succeeds.
     */
    private INativeAdData mINativeAdData;
    private String mOurBlockId = "";
    private Activity mActivity;
    private SplashAdListener mSplashAdListener;

    /**
     * Third-party block id passed to the NativeAd constructor; it is read only when that delayed
     * task runs.
     */
    private String mBlockId = "";
    /**
     * Read from extraData and passed unchanged to showSplash.
     */
    private String mTime = "";
    private String mHtmlUrl = "";
    /**
     * Set on each preload from getFileNameByUrl(mHtmlUrl) and handed to SplashNativeView as the
     * template location.
     */
    private String mHtmlPath = "";
    private String mScore = "";
    private String mAction = "";

    /**
     * A single bean reused across loads; each finished icon download overwrites its fields.
     */
    private NativeAdBean mNativeAdBean = new NativeAdBean();

    // The ad is ready only once both the HTML template and the ad icon are downloaded.
    private boolean htmlReady = false;
    private boolean adReady = false;

    /**
     * The lifecycle hooks from BaseSplashPlatform do nothing, so the NativeAd and downloads are
     * left running.
     */
    @Override
    public void onResume() {
        // do nothing
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onDestory() {
        // do nothing
    }

    /**
     * The activity and listener are stored before any check, so even a preload that fails
     * validation leaves them in place for show. Validation failures return with status 4 and call
     * no listener.
     */
    @Override
    public void preload(Activity activity, String appKey, String extraData, String thirdBlockId, String ourBlockId, SplashAdListener splashAdListener) {

        mSplashAdListener = splashAdListener;
        mActivity = activity;
        if (TextUtils.isEmpty(appKey)) {
            mStatusCode = 4;
            return;
        }

        if (!TextUtils.isEmpty(thirdBlockId)) {
            mBlockId = thirdBlockId;
        } else {
            mStatusCode = 4;
            return;
        }

        // Empty or unparsable extraData sets status 4 and returns. The listener is not called, and
        // no request is made.
        if (TextUtils.isEmpty(extraData)) {
            mStatusCode = 4;
            return;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(extraData);
                // getString throws when a key is missing, so extraData such as {"time":"5"} with
                // no htmlUrl goes to the catch and sets status 4.
                mTime = jsonObject.getString("time");
                mHtmlUrl = jsonObject.getString("htmlUrl");
            } catch (JSONException e) {
                e.printStackTrace();
                mStatusCode = 4;
                return;
            }
        }
        LogUtil.i(TAG, "Oppo_YSSplash preload: " + appKey + " " + thirdBlockId + " " + ourBlockId);
        // The last argument is our block id; an empty one keeps the id stored before.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // An ad that was shown or failed is not used again: the existing NativeAd loads anew.
        boolean reload = mStatusCode == 3 || mStatusCode == 4;
        // reload is computed first because this line overwrites the value it tests.
        mStatusCode = 1;

        ReportHelper.Builder reportSplash = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        // Reports event 03 without a block id, once per preload that passes validation.
        ReportHelper.getInstance().reportSplash(reportSplash);

        // A later preload reuses an existing NativeAd, and sends a new request only after a shown or
        // failed ad. mNativeAd is only assigned inside the delayed task, so two preloads within the
        // same second both schedule a request.
        if (mNativeAd != null && reload) {
            // Resetting adReady makes the template check below wait for the new icon. htmlReady is
            // not reset, so an already downloaded template still counts.
            adReady = false;
            mNativeAd.loadAd();
        } else if (mNativeAd == null) {
            // The shared oppoStatus flag makes MobAdManager init run once across all instances,
            // with the application context and the first app key seen.
            if (!ValretixAdsConfig.oppoStatus) {
                ValretixAdsConfig.oppoStatus = true;
                MobAdManager.getInstance().init(mActivity.getApplicationContext(), appKey);
            }

            // The NativeAd is built and loaded one second later on the main thread; until then
            // mNativeAd stays null.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This listener is attached once and serves every later loadAd on the same
                    // NativeAd. Each callback reads the fields as they are when it fires, not as
                    // they were at this preload.
                    mNativeAd = new NativeAd(mActivity, mBlockId, new INativeAdListener() {
                        @Override
                        public void onAdSuccess(List list) {
                            LogUtil.d("INativeAdListener", "onAdSuccess");

                            // A null or empty list changes no status and calls no listener, so the
                            // status stays 1.
                            if (list != null && list.size() > 0) {
                                mINativeAdData = (INativeAdData) list.get(0);
                                if (mINativeAdData.isAdValid()) {
                                    mNativeAdBean.platformName = NAME;
                                    // mOurBlockId is the id of the latest preload or show, and
                                    // the ready and failure callbacks carry it.
                                    mNativeAdBean.ourBlockId = mOurBlockId;

                                    // At least one icon file is required; without one the load
                                    // fails with THIRD_INFO_BEAN_ERROR and status 4.
                                    if (mINativeAdData.getIconFiles() != null && mINativeAdData.getIconFiles().size() > 0) {
                                        String iconUrl = ((INativeAdFile) mINativeAdData.getIconFiles().get(0)).getUrl();
                                        // The local file name is the MD5 of the icon URL, so the
                                        // same URL always maps to the same path.
                                        String filename = Utils.md5(iconUrl);
                                        String path = ValretixAdsConfig.AD_NATIVE_PLATFORM_PATH + filename;

                                        HttpHelper.getInstance().rangeDownload(iconUrl, path, new DownloadListener() {
                                            @Override
                                            public void onDownloadStarted() {
                                                LogUtil.d("INativeAdListener", "onDownloadStarted");
                                            }

                                            @Override
                                            public void onDownloadProcess(double progress, long speed) {
                                                LogUtil.d("INativeAdListener", "onDownloadProcess");
                                            }

                                            @Override
                                            public void onDownloadCompleted() {
                                                LogUtil.d("INativeAdListener", "onDownloadCompleted");

                                                // Icon and image both point to the one downloaded
                                                // icon file.
                                                mNativeAdBean.iconUrl = path;
                                                mNativeAdBean.imageUrl = path;
                                                mNativeAdBean.title = mINativeAdData.getTitle();
                                                mNativeAdBean.desc = mINativeAdData.getDesc();
                                                // Click URL and ad id are left blank; clicks are
                                                // reported through mINativeAdData.onAdClick in show.
                                                mNativeAdBean.clickUrl = "";
                                                mNativeAdBean.adId = "";

                                                // Set before checking htmlReady, so a template that
                                                // finishes later still sees the icon as ready.
                                                adReady = true;
                                                if (htmlReady) {
                                                    // The status becomes 2 before the report and the
                                                    // callback, so a listener that calls getStatusCode
                                                    // inside onAdsReady already sees 2.
                                                    mStatusCode = 2;

                                                    ReportHelper.Builder reportSplash = new ReportHelper.Builder()
                                                            .setEventType("04")
                                                            .setDspId(NAME)
                                                            .setDspVersion(VERSION)
                                                            .setBlockId(mOurBlockId);
                                                    ReportHelper.getInstance().reportSplash(reportSplash);

                                                    if (mSplashAdListener != null) {
                                                        mSplashAdListener.onAdsReady(mOurBlockId);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onDownloadFailed(String errorMsg) {
                                                LogUtil.d("INativeAdListener", "onDownloadFailed:" + errorMsg);

                                                // The template may already be ready, but status 4
                                                // makes the next preload request a new ad.
                                                mStatusCode = 4;
                                                if (mSplashAdListener != null)
                                                    mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, errorMsg);
                                            }
                                        });
                                    } else {
                                        mStatusCode = 4;
                                        if (mSplashAdListener != null)
                                            mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.THIRD_INFO_BEAN_ERROR, "Icon url error");
                                    }
                                } else {
                                    mStatusCode = 4;
                                    if (mSplashAdListener != null)
                                        mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.THIRD_INFO_BEAN_ERROR, "The ad is not valid");
                                }
                            }
                        }

                        @Override
                        public void onAdFailed(NativeAdError error) {
                            LogUtil.d("INativeAdListener", "onAdFailed:" + error.getCode() + "   " + error.getMsg());

                            mStatusCode = 4;
                            if (mSplashAdListener != null)
                                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + error.getCode() + "   message:" + error.getMsg());
                        }

                        @Override
                        public void onAdError(NativeAdError error, INativeAdData nativeAdData) {
                            LogUtil.d("INativeAdListener", "onAdError:" + error.getCode() + "   " + error.getMsg());

                            mStatusCode = 4;
                            if (mSplashAdListener != null)
                                mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + error.getCode() + "   message:" + error.getMsg());

                        }
                    });
                    // First request; later ones go through the reload branch above.
                    mNativeAd.loadAd();
                }
            }, 1000);
        }

        // Runs on every preload that passes validation, even when no new ad request is made. The
        // existence check uses the full file name from getFileAllNameByUrl, while mHtmlPath uses
        // getFileNameByUrl.
        File file = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileAllNameByUrl(mHtmlUrl));
        mHtmlPath = ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileNameByUrl(mHtmlUrl);
        if (file.exists()) {
            // Nothing in this class sets htmlReady back to false, so later preloads keep treating
            // the template as ready.
            htmlReady = true;
            // gunzip runs again on every preload that finds the file, not just after a download.
            IdsUtil.gunzip(mHtmlUrl);
            // adReady can be true here only if an earlier preload finished its icon for an ad not yet
            // shown. This branch sends no onAdsReady.
            if (adReady) {
                mStatusCode = 2;
                reportSplash = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION)
                        .setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportSplash(reportSplash);
            }
        } else {
            // Downloads to the same full-name path checked above, so the next preload takes the
            // existing-file branch.
            HttpHelper.getInstance().rangeDownload(mHtmlUrl, ValretixAdsConfig.AD_HTML_ROOT_PATH + IdsUtil.getFileAllNameByUrl(mHtmlUrl), new DownloadListener() {

                @Override
                public void onDownloadStarted() {

                }

                @Override
                public void onDownloadProcess(double progress, long speed) {

                }

                @Override
                public void onDownloadCompleted() {
                    LogUtil.d(TAG, "onDownloadCompleted");
                    // Set before checking adReady, so an icon download that finishes later still
                    // sees the template as ready.
                    htmlReady = true;
                    IdsUtil.gunzip(mHtmlUrl);
                    if (adReady) {
                        mStatusCode = 2;
                        ReportHelper.Builder reportSplash = new ReportHelper.Builder()
                                .setEventType("04")
                                .setDspId(NAME)
                                .setDspVersion(VERSION)
                                .setBlockId(mOurBlockId);
                        ReportHelper.getInstance().reportSplash(reportSplash);

                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsReady(mOurBlockId);
                        }
                    }
                }

                @Override
                public void onDownloadFailed(String errorMsg) {
                    // A template failure sets status 4. An icon that finishes afterwards sets
                    // adReady but sends no onAdsReady while htmlReady is false.
                    mStatusCode = 4;
                    if (mSplashAdListener != null)
                        mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, errorMsg);
                }
            });
        }
    }

    /**
     * show does not check mStatusCode; it draws whatever the bean and template path hold at this
     * moment.
     */
    @Override
    public void show(ViewGroup viewGroup, String thirdBlockId, String ourBlockId) {
        LogUtil.i(TAG, "Oppo_YSSplash show: " + ourBlockId);

        // Same rule as preload: an empty ourBlockId keeps the stored id, which the bean and every
        // event below use.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        mNativeAdBean.ourBlockId = mOurBlockId;

        ReportHelper.Builder reportSplash = new ReportHelper.Builder()
                .setEventType("14")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        // Event 14 is reported before the finishing check, so it is sent even when nothing is
        // shown.
        ReportHelper.getInstance().reportSplash(reportSplash);

        // Skip showing when the activity is already finishing.
        if (!mActivity.isFinishing()) {

            // When the activity is finishing, no view is built and no callback reaches the caller.
            // runOnUiThread runs the task at once on the UI thread, or posts it there otherwise.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // A new view is built for every show call.
                    SplashNativeView splashNativeView = new SplashNativeView();
                    splashNativeView.showSplash(mActivity, viewGroup, mNativeAdBean, mHtmlPath, mTime, mScore, mAction, new SplashAdListener() {
                        @Override
                        public void onAdSkip(long time) {
                            LogUtil.d(TAG, "onAdSkip");

                            ReportHelper.Builder reportSplash = new ReportHelper.Builder()
                                    .setEventType("16")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId)
                                    .setUserTime((int) time);
                            ReportHelper.getInstance().reportSplash(reportSplash);

                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdSkip(time);
                            }
                        }

                        @Override
                        public void onAdsPresent(String blockId) {
                            LogUtil.d(TAG, "onAdsPresent");

                            // Status 3 makes the next preload load a new ad instead of reusing
                            // this one.
                            mStatusCode = 3;

                            if (mINativeAdData != null) {
                                // Passes the container to the SDK ad data so the SDK records the
                                // impression.
                                mINativeAdData.onAdShow(viewGroup);
                            }

                            ReportHelper.Builder reportSplash = new ReportHelper.Builder()
                                    .setEventType("05")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportSplash(reportSplash);

                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsPresent(blockId);
                            }

                        }

                        @Override
                        public void onAdsClick(String blockId) {
                            LogUtil.d(TAG, "onAdsClick");

                            if (mINativeAdData != null) {
                                // Clicks go to the SDK ad data with the container view, since the
                                // bean carries no click URL.
                                mINativeAdData.onAdClick(viewGroup);
                            }

                            ReportHelper.Builder reportSplash = new ReportHelper.Builder()
                                    .setEventType("06")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportSplash(reportSplash);

                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsClick(blockId);
                            }

                        }

                        @Override
                        public void onAdsDismissed(String blockId, ValretixAds.FinishState finishState) {
                            LogUtil.d(TAG, "onAdsDismissed");

                            ReportHelper.Builder reportSplash = new ReportHelper.Builder()
                                    .setEventType("07")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(mOurBlockId);
                            // Dismissal reports event 07 and leaves the status unchanged, so it
                            // stays 3 after a presented ad.
                            ReportHelper.getInstance().reportSplash(reportSplash);

                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsDismissed(blockId, finishState);
                            }

                        }

                        @Override
                        public void onAdsFailure(String blockId, ValretixAdsError error, String msg) {
                            LogUtil.d(TAG, "onAdsFailure");

                            // Failures raised by the view are passed on with the view's block id,
                            // change no status and send no report.
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsFailure(blockId, error, msg);
                            }
                        }

                        // The view's ready signal is ignored; readiness is signalled only from
                        // preload's download callbacks.
                        @Override
                        public void onAdsReady(String blockId) {

                        }
                    });
                }
            });
        }
    }

    /**
     * blockId is ignored; the instance has one status shared by every block id it serves.
     */
    @Override
    public int getStatusCode(String blockId) {
        return mStatusCode;
    }
}
