/*
 * Adapts the Oppo splash SDK to the platform's splash interface. preload stores the listener and
 * activity and fails at once unless two permissions are granted. It then works out the title and
 * description the SDK shows: the app label by default, or the two parts of appSecret. show posts
 * to the UI thread and initializes the SDK only while a shared config flag is false. After a 1000
 * ms delay it sends two reports and builds the splash ad. SDK callbacks become reports and
 * SplashAdListener calls tagged with our block id, and onDestory cancels a delayed request that
 * has not run yet.
 */
package com.valretix.platform.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.SplashAdListener;
import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.ad.SplashAd;
import com.oppo.mobad.api.listener.ISplashAdListener;
import com.oppo.mobad.api.params.SplashAdParams;

public class OppoSplash extends BaseSplashPlatform {
	private static final String TAG = "ValretixAds_OppoSplash";
	public static final String NAME = "Oppo";
	public static final String VERSION = "2.4.9";
	public static final String CLASS_NAME = "com.oppo.mobad.api.ad.SplashAd";

	/**
	 * Becomes 2 only after preload passes the permission check; a failed check leaves it as it
	 * was.
	 */
	private int mStatusCode = 0;
	private String mBlockId = "";
	// OppoId;
	private String mAppkey;
	// 我们自己平台blockId
	private String mOurBlockId = "";

	private Activity mActivity;
	private Context mContext;

	// Splash
	private SplashAdListener mSplashAdListener;

	/**
	 * Title and description handed to the SDK; preload first sets both to the app label and may
	 * then replace them from appSecret.
	 */
	private String title = "";
	private String desc = "";

	// Runs the delayed ad request of show; onDestory removes it.
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onDestory() {
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void preload(Activity activity, String appKey, String appSecret, String blockId, String ourBlockId, SplashAdListener listener) {
		LogUtil.i(TAG, "Oppo_Splash preload");
		// The listener is stored before the permission check, so even a preload that fails
		// replaces it.
		mSplashAdListener = listener;
		if (mActivity == null) {
			mActivity = activity;
			mContext = mActivity.getApplicationContext();
		}
		if (!TextUtils.isEmpty(appKey)) {
			mAppkey = appKey;
		}

		// Both permissions must be granted. Missing either reports a failure with the ourBlockId
		// argument and returns before the ids and the status are set.
		if (!ContextUtil.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE)
				|| !ContextUtil.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			LogUtil.e(TAG, "permission error!");
			if (listener != null) {
				listener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "permission error");
			}
			return;
		}
		// If the package lookup fails, title and desc keep their previous values, which are empty
		// on the first call.
		try {
			PackageManager pm = mContext.getPackageManager();
			String pkname = mContext.getApplicationContext().getPackageName();
			PackageInfo appInfo = pm.getPackageInfo(pkname, 0);
			//app名称
			title = appInfo.applicationInfo.loadLabel(pm).toString();
			//app描述
			desc = appInfo.applicationInfo.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "appSecret:" + appSecret);
		// appSecret takes the form name##description, so "Foo##Bar" gives title Foo and desc Bar.
		// With no separator the split yields one element and title becomes the whole string.
		// Reading pair[1] then throws, which is caught, so desc keeps the app label.
		if (!TextUtils.isEmpty(appSecret)) {
			try {
				String[] pair = appSecret.split("##");
				//App Name##App Description
				title = pair[0];
				desc = pair[1];
				Log.d(TAG, "titile：" + title + "   desc：" + desc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(blockId)) {
			mBlockId = blockId;
		}
		if (!TextUtils.isEmpty(ourBlockId)) {
			mOurBlockId = ourBlockId;
		}

		mStatusCode = 2;
	}

	/**
	 * The ad is requested with the blockId argument of this call, not the one stored by preload;
	 * the stored id appears only in the log.
	 */
	@Override
	public void show(final ViewGroup container, final String blockId, String ourBlockId) {
		LogUtil.i(TAG, "Oppo_Splash show: " + mAppkey + " " + mBlockId + " " + ourBlockId);
		if (mActivity != null) {
			try {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//oppo只初始化一次
						if (ValretixAdsConfig.oppoStatus == false) {
							// The flag is static and is set before init runs, so any later show,
							// in this or another instance, skips init.
							ValretixAdsConfig.oppoStatus = true;
							MobAdManager.getInstance().init(mContext, mAppkey);
						}
						//延迟1秒再加载广告
						mHandler.postDelayed(new Runnable() {
							// This runs on the UI thread 1000 ms later, unless onDestory came
							// first.
							@Override
							public void run() {
								// The SDK gets 3000 ms to fetch the ad, counted after the 1000 ms
								// delay has passed.
								SplashAdParams adParams =
										new SplashAdParams.Builder()
												.setFetchTimeout(3000)
												.setTitle(title)
												.setDesc(desc)
												.build();

								// The reports go out only when the delayed request runs, so none
								// are sent if onDestory cancels it first.
								ReportHelper.Builder builder = new ReportHelper.Builder()
										.setEventType("03").setDspId(NAME)
										.setDspVersion(VERSION);
								ReportHelper.getInstance().reportSplash(builder);
								builder = new ReportHelper.Builder()
										.setEventType("14")
										.setDspId(NAME).setDspVersion(VERSION);
								ReportHelper.getInstance().reportSplash(builder);
								// splash广告实例
								new SplashAd(mActivity, blockId, new ISplashAdListener() {
									@Override
									public void onAdDismissed() {
										//广告结束回调
										LogUtil.d("ISplashAdListener", "onAdDismissed");
										ReportHelper.Builder builder = new ReportHelper.Builder()
												.setEventType("07")
												.setDspId(NAME).setDspVersion(VERSION);
										ReportHelper.getInstance().reportSplash(builder);
										if (mSplashAdListener != null) {
											mSplashAdListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
										}
									}
									@Override
									public void onAdShow() {
										//广告曝光回调
										LogUtil.d("ISplashAdListener", "onAdShow");
										ReportHelper.Builder builder = new ReportHelper.Builder()
												.setEventType("05")
												.setDspId(NAME).setDspVersion(VERSION);
										ReportHelper.getInstance().reportSplash(builder);
										if (mSplashAdListener != null) {
											mSplashAdListener.onAdsPresent(mOurBlockId);
										}
									}
									@Override
									public void onAdFailed(String message) {
										//广告加载失败回调
										LogUtil.d("ISplashAdListener", "onAdFailed: " + message);
										if (mSplashAdListener != null) {
											// The failure text carries the SDK message, and a
											// failure sends no report event.
											mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "onNoAd errorMsg-->" + message);
										}
									}
									@Override
									public void onAdClick() {
										//广告点击回调
										LogUtil.d("ISplashAdListener", "onAdClick");
										ReportHelper.Builder builder = new ReportHelper.Builder()
												.setEventType("06")
												.setDspId(NAME).setDspVersion(VERSION);
										ReportHelper.getInstance().reportSplash(builder);
										if (mSplashAdListener != null) {
											mSplashAdListener.onAdsClick(mOurBlockId);
										}
									}
								}, adParams);
							}
						}, 1000);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				if (mSplashAdListener != null) {
					mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "show error");
				}
			}
		}
	}

	@Override
	public int getStatusCode(String blockId) {
		LogUtil.i(TAG, "Oppo_Splash getStatusCode:" + mStatusCode);
		return mStatusCode;
	}

}
