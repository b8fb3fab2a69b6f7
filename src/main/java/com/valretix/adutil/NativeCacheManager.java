package com.valretix.adutil;

import com.valretix.adutil.parser.NativeAdBean;

import java.util.HashMap;
import java.util.Map;

/** The latest loaded native ad of each block id, put by the native adapters. */
public class NativeCacheManager {

    private static NativeCacheManager sInstance;

    private final Map<String, NativeAdBean> mNativeBeans = new HashMap<>();

    public static synchronized NativeCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new NativeCacheManager();
        }
        return sInstance;
    }

    public synchronized void putNativeBean(String ourBlockId, NativeAdBean nativeAdBean) {
        mNativeBeans.put(ourBlockId, nativeAdBean);
    }

    /** The block's latest ad, or null when none has loaded. */
    public synchronized NativeAdBean getNativeBean(String ourBlockId) {
        return mNativeBeans.get(ourBlockId);
    }
}
