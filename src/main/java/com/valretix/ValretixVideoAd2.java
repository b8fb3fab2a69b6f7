/*
 * Routes the video-ad calls isReady, show and onMessageReceived to the ValretixVideoAd stored
 * under the key "video" in ClientProperties.sdkMap, and uses the inherited behaviour when that key
 * is absent. The static lifecycle hooks never look at the map.
 */
package com.valretix;

import android.app.Activity;

import com.valretix.properties.ClientProperties;

/**
 * 将此类之下所有方法定义为public修饰符。
 *
 */
public class ValretixVideoAd2 extends ValretixVideoAd {

	private static final String TAG = "ValretixAds_ValretixVideoAd";
	
	public ValretixVideoAd2(Activity activity, IValretixAdsListener listener) {
		super(activity, listener);
	}
	
	@Override
	public boolean isReady(String blockId) {
		// The map is checked on every call, so adding or removing the "video" entry changes
		// routing for instances already built. The cast requires that the entry be a
		// ValretixVideoAd.
		if (ClientProperties.sdkMap.containsKey("video")) {
			return ((ValretixVideoAd)ClientProperties.sdkMap.get("video")).isReady(blockId);
		} else {
			return super.isReady(blockId);
		}
	}
	
	@Override
	public void show(Activity activity, String blockId) {
		if (ClientProperties.sdkMap.containsKey("video")) {
			((ValretixVideoAd)ClientProperties.sdkMap.get("video")).show(activity, blockId);
		} else {
			super.show(activity, blockId);
		}
	}
	
	@Override
	public void onMessageReceived(String message) {
		if (ClientProperties.sdkMap.containsKey("video")) {
			((ValretixVideoAd)ClientProperties.sdkMap.get("video")).onMessageReceived(message);
		} else {
			super.onMessageReceived(message);
		}
	}
	
	/**
	 * These static lifecycle hooks only pass straight through to ValretixVideoAd.
	 */
	public static void onStart() {
		ValretixVideoAd.onStart();
	}
	
	public static void onResume() {
		ValretixVideoAd.onResume();
	}
	
	public static void onPause() {
		ValretixVideoAd.onPause();

	}
	
	public static void onStop() {
		ValretixVideoAd.onStop();
	}
	
	public static void onDestroy() {
		ValretixVideoAd.onDestroy();
	}
}
