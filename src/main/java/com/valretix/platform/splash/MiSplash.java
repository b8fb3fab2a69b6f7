/*
 * Adapts the Xiaomi splash SDK to the platform's splash interface. preload records the activity,
 * app id, block ids and listener without checking them, and marks the platform ready. show posts
 * to the UI thread, sends two reports, initializes the SDK with the stored app id, and requests an
 * ad for the stored block id into the container, with a default drawable as placeholder. The inner
 * listener turns SDK callbacks into reports and SplashAdListener calls, each tagged with our block
 * id as it stands when the callback runs.
 */
package com.valretix.platform.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ResourceUtil;
import com.valretix.listener.SplashAdListener;
import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.adView.SplashAd;

/**
 * @Desc 小米的开屏广告是在xiaomi的ad_sdk中集成
 */
@SuppressLint("LongLogTag")
public class MiSplash extends BaseSplashPlatform {

	private static final String TAG = "ValretixAds_MiSplash";
	public static final String NAME = "Xiaomi";
	public static final String VERSION = "20170622";
	public static final String CLASS_NAME = "com.xiaomi.ad.adView.SplashAd";

	/**
	 * Set to 2 by every preload, even one with an empty app id, and returned for any block id.
	 */
	private int mStatusCode = 0;
	private String mBlockId;
	//我们自己平台blockId
	private String mOurBlockId;
	private Activity mActivity;
	private Context mContext;
	/**
	 * The SDK callback adapter; show makes a fresh one for each request.
	 */
	private com.valretix.platform.splash.MiSplash.MiSplashAdListener mMiSplashAdListener;
	private SplashAd mSplashAd;

	private SplashAdListener mSplashAdListener;
	//用户提供的app id
	private String mAppkey;

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestory() {
	}

	@Override
	public void preload(Activity activity, String appKey, String appSecret, String blockId, String ourBlockId, SplashAdListener listener) {
		LogUtil.i(TAG, "Mi_Splash preload: " + appKey + "   blockId-->" + blockId);
		// Context and activity are taken from the first preload only, and the test is on the
		// context being unset.
		if (mContext == null) {
			mContext = activity.getApplicationContext();
			mActivity = activity;
		}
		if (!TextUtils.isEmpty(appKey)) {
			mAppkey = appKey;
		}
		if (!TextUtils.isEmpty(blockId)) {
			mBlockId = blockId;
		}
		if (!TextUtils.isEmpty(ourBlockId)) {
			mOurBlockId = ourBlockId;
		}
		// A null listener leaves the earlier one in place rather than clearing it.
		if(listener != null){
			mSplashAdListener = listener;
		}

		mStatusCode = 2;
	}

	@Override
	public void show (final ViewGroup container,String blockId, String ourBlockId) {
		LogUtil.i(TAG, "Mi_Splash show: " + container + "   blockId-->" + blockId);
		// A non-empty id here replaces the one from preload, so the callbacks of this show report
		// it.
		if (!TextUtils.isEmpty(ourBlockId)) {
			mOurBlockId = ourBlockId;
		}

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ReportHelper.Builder builder = new ReportHelper.Builder()
							.setEventType("03").setDspId(NAME)
							.setDspVersion(VERSION);
					ReportHelper.getInstance().reportSplash(builder);
					builder = new ReportHelper.Builder()
							.setEventType("14")
							.setDspId(NAME).setDspVersion(VERSION);
					ReportHelper.getInstance().reportSplash(builder);

					// Initialization and debug mode are applied again on every show, before the ad
					// is built.
					AdSdk.initialize(mContext, mAppkey);
					AdSdk.setDebugOn();
					mMiSplashAdListener = new MiSplashAdListener();
					// An exception from building or requesting the ad is printed and reported to
					// the listener as a failure.
					try {
						// The placeholder image is found through ResourceUtil by the name
						// default_splash as a drawable resource.
						mSplashAd = new SplashAd(mContext, container, ResourceUtil.getResourceId(mContext,"default_splash", "drawable"), mMiSplashAdListener);
						mSplashAd.requestAd(mBlockId);
					} catch (Exception e) {
						e.printStackTrace();
						if (mSplashAdListener != null) {
							mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "show error");
						}
					}

				}
			});
		}

	}

	@Override
	public int getStatusCode(String blockId) {
		return mStatusCode;
	}

	private class MiSplashAdListener implements com.xiaomi.ad.SplashAdListener{

		@Override
		public void onAdPresent() {
			LogUtil.d(TAG, "onAdPresent-->");
			ReportHelper.Builder builder = new ReportHelper.Builder()
					.setEventType("05")
					.setDspId(NAME).setDspVersion(VERSION);
			ReportHelper.getInstance().reportSplash(builder);
			if (mSplashAdListener != null) {
				mSplashAdListener.onAdsPresent(mOurBlockId);
			}
		}

		@Override
		public void onAdClick() {
			LogUtil.d(TAG, "onAdClick-->");
			ReportHelper.Builder builder = new ReportHelper.Builder()
					.setEventType("06")
					.setDspId(NAME).setDspVersion(VERSION);
			ReportHelper.getInstance().reportSplash(builder);
			if (mSplashAdListener != null) {
				mSplashAdListener.onAdsClick(mOurBlockId);
			}
		}

		@Override
		public void onAdDismissed() {
			LogUtil.d(TAG, "onADDismissed");
			ReportHelper.Builder builder = new ReportHelper.Builder()
					.setEventType("07")
					.setDspId(NAME).setDspVersion(VERSION);
			ReportHelper.getInstance().reportSplash(builder);
			if (mSplashAdListener != null) {
				mSplashAdListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
			}
		}

		/**
		 * The SDK message is appended to the failure text, and no report event is sent for a
		 * failure.
		 */
		@Override
		public void onAdFailed(String message) {
			LogUtil.d(TAG, "onAdFailed: " + message);
			if (mSplashAdListener != null) {
				mSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "onAdFailed errorCode-->" + message);
			}
		}
	}
}
