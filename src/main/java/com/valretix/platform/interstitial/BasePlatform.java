package com.valretix.platform.interstitial;

import android.app.Activity;

import com.valretix.listener.InterstitialAdEventListener;

/** An interstitial ad network adapter. Status code 2 means an ad is loaded and can be shown. */
public abstract class BasePlatform {

    public abstract void preload(Activity activity, String appKey, String thirdBlockId, String appSecret,
                                 String ourBlockId, InterstitialAdEventListener listener);

    public abstract void show(Activity activity, String thirdBlockId, String ourBlockId);

    public abstract int getStatusCode(String blockId);
}
