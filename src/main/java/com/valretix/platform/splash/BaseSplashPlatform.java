package com.valretix.platform.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.listener.SplashAdListener;

/**
 * One splash ad network. preload readies it (status 2 when ready), show puts the ad in the
 * container; the lifecycle calls come from ValretixSplashAd.
 */
public abstract class BaseSplashPlatform {

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestory();

    public abstract void preload(Activity activity, String appKey, String appSecret, String thirdBlockId,
                                 String ourBlockId, SplashAdListener listener);

    public abstract void show(ViewGroup container, String thirdBlockId, String ourBlockId);

    public abstract int getStatusCode(String blockId);
}
