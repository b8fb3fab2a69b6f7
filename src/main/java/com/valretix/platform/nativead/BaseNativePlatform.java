package com.valretix.platform.nativead;

import android.app.Activity;
import android.view.View;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * A native ad network adapter. Status code 2 means an ad is loaded and its NativeAdBean is in the
 * NativeCacheManager; the game draws it and reports its exposure, clicks and close.
 */
public abstract class BaseNativePlatform {

    public abstract void preload(Activity activity, String appKey, String thirdBlockId, String appSecret,
                                 String ourBlockId, InterstitialAdEventListener listener);

    public abstract void show(Activity activity, NativeAdBeanPro nativeAdBeanPro, View view);

    public abstract void click(View view, NativeAdBeanPro nativeAdBeanPro);

    public abstract void unbindView(View view, NativeAdBeanPro nativeAdBeanPro);

    public abstract int getStatusCode(String ourBlockId);
}
