/*
 * Adapts the Centrixlink splash SDK to the platform's splash interface. preload checks and stores
 * the key and secret, the block ids and the listener. show then runs on the UI thread: it sends
 * two reports, starts the SDK with the stored key and secret, plays the ad into the given
 * container and arms a 5000 ms timer. The SDK callbacks turn into report events and
 * SplashAdListener calls, passing null as the block id. A close dismisses with COMPLETED and the
 * timer dismisses with SKIPPED; a close or a failure cancels the timer.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.centrixlink.SDK.AD_PlayError;
import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.SplashADEventListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.SplashAdListener;

import java.util.Map;

public class CentrixLinkSplash extends BaseSplashPlatform {
	private static final String TAG = "ValretixAds_CentrixLinkSplash";
	public static final String NAME = "CentrixLink";
	public static final String VERSION = "2.5.2";
	public static final String CLASS_NAME = "com.centrixlink.SDK.Centrixlink";

	private String mBlockId = "";
	// 我们自己平台blockId
	private String mOurBlockId = "";
	/**
	 * Starts at 0 and becomes 2 only when preload passes both credential checks; getStatusCode
	 * returns it whatever block id it is asked about.
	 */
	private int mStatusCode = 0;
	/**
	 * Kept from the first preload only, as is its application context; while it is null, show does
	 * nothing.
	 */
	private Activity mActivity;
	private Context mContext;

	private String mAppkey;
	private String mAppSecret;

	// Splash
	private SplashAdListener mSplashAdListener;
	// Runs the dismissal timer of show; a close or a failure removes it.
	private final Handler mHandler = new Handler(Looper.getMainLooper());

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
	 * An empty key or secret ends the call with a failure that carries a null block id, before the
	 * listener and status are stored, so a later show uses whatever earlier calls left. Empty
	 * block ids keep their previous values.
	 */
	@Override
	public void preload(Activity activity, String appKey, String appSecret, String blockId, String ourBlockId, SplashAdListener listener) {
		LogUtil.i(TAG, "Centrixlink_Splash preload: " + appKey + "   " + blockId);
		if (mActivity == null) {
			mActivity = activity;
			mContext = mActivity.getApplicationContext();
		}
		if (!TextUtils.isEmpty(appKey)) {
			mAppkey = appKey;
		} else {
			if (listener != null) {
				listener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "Centrixlink appkey is empty");
			}
			return;
		}
		if (!TextUtils.isEmpty(appSecret)) {
			mAppSecret = appSecret;
		} else {
			if (listener != null) {
				listener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "Centrixlink AppSecret is empty");
			}
			return;
		}

		if (!TextUtils.isEmpty(blockId)) {
			mBlockId = blockId;
		}
		if (!TextUtils.isEmpty(ourBlockId)) {
			mOurBlockId = ourBlockId;
		}

		mSplashAdListener = listener;
		mStatusCode = 2;
	}

	/**
	 * The whole sequence is posted to the UI thread, and the SDK is started with the stored key
	 * and secret on every call, just before the ad plays.
	 */
	@Override
	public void show(final ViewGroup container, String thirdBlockId, String ourBlockId) {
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

					Centrixlink centrixlink = Centrixlink.sharedInstance();
					centrixlink.startWithAppID(mActivity, mAppkey, mAppSecret);
					centrixlink.playSplashAD(mActivity, container, new SplashADEventListener() {

						@Override
						public void centrixlinkSplashADDidShow(Map params) {
							LogUtil.d(TAG, "onShowSplashPresentView");
							// Of the reports sent here, only this one carries the block id that
							// preload stored.
							ReportHelper.Builder builder = new ReportHelper.Builder()
									.setEventType("05")
									.setDspId(NAME).setBlockId(mOurBlockId).setDspVersion(VERSION);
							ReportHelper.getInstance().reportSplash(builder);
							if (mSplashAdListener != null) {
								mSplashAdListener.onAdsPresent(null);
							}
						}


						@Override
						public void centrixlinkSplashADShowFail(AD_PlayError error) {
							LogUtil.d(TAG, "onShowSplashError: 16908299");
							mHandler.removeCallbacksAndMessages(null);
							if (mSplashAdListener != null) {
								// A null error still reaches the listener, with an empty message.
								String msg = error == null ? "" : error.getDesc();
								mSplashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, msg);
							}
						}


						@Override
						public void centrixlinkSplashADClosed(Map params) {
							LogUtil.d(TAG, "onSplashADClosed");
							// Removing the pending timer here keeps the listener from getting a
							// second, SKIPPED dismissal after this COMPLETED one.
							mHandler.removeCallbacksAndMessages(null);
							ReportHelper.Builder builder = new ReportHelper.Builder()
									.setEventType("07")
									.setDspId(NAME).setDspVersion(VERSION);
							ReportHelper.getInstance().reportSplash(builder);
							if (mSplashAdListener != null) {
								mSplashAdListener.onAdsDismissed(null, ValretixAds.FinishState.COMPLETED);
							}
						}


						@Override
						public void centrixlinkSplashADSkip(Map params) {
							// A skip is only logged; the listener learns of the end through the
							// close callback or the timer.
							LogUtil.d(TAG, "centrixlinkSplashADSkip");
						}


						@Override
						public void centrixlinkSplashADAction(Map params) {
							LogUtil.d(TAG, "onSplashADClicked");
							ReportHelper.Builder builder = new ReportHelper.Builder()
									.setEventType("06")
									.setDspId(NAME).setDspVersion(VERSION);
							ReportHelper.getInstance().reportSplash(builder);
							if (mSplashAdListener != null) {
								mSplashAdListener.onAdsClick(null);
							}
						}

					});

					// 超时后回调 onAdsDismissed
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// This runs on the UI thread 5000 ms after the play call, unless the
							// ad closed or failed before.
							if (mSplashAdListener != null) {
								mSplashAdListener.onAdsDismissed(null, ValretixAds.FinishState.SKIPPED);
							}
						}
					}, 5000);

				}
			});
		}
	}

	@Override
	public int getStatusCode(String blockId) {
		return mStatusCode;
	}

}
