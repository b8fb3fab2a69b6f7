package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.common.utils.LogUtil;
import com.valretix.platform.video.AdMobVideo;
import com.valretix.platform.video.BaseVideoPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Creates the rewarded video adapters by the platform NAME the config gives, one per name. */
public class VideoFactory {

    private static final String TAG = "ValretixAds_VideoFactory";
    private static VideoFactory sInstance;

    /** NAME -> adapter class, and NAME -> the SDK class whose presence the platform list reports. */
    private final Map<String, Class<? extends BaseVideoPlatform>> mAdapters = new LinkedHashMap<>();
    private final Map<String, String> mSdkClasses = new HashMap<>();
    private final Map<String, BaseVideoPlatform> mPlatforms = new HashMap<>();

    private VideoFactory() {
        add(AdMobVideo.NAME, AdMobVideo.class, AdMobVideo.CLASS_NAME);
    }

    public static synchronized VideoFactory getInstance() {
        if (sInstance == null) {
            sInstance = new VideoFactory();
        }
        return sInstance;
    }

    private void add(String name, Class<? extends BaseVideoPlatform> adapter, String sdkClass) {
        mAdapters.put(name, adapter);
        mSdkClasses.put(name, sdkClass);
    }

    /** The names of the adapters whose SDK is present, comma separated. */
    public String getPlatformList() {
        List<String> names = new ArrayList<>();
        for (String name : mAdapters.keySet()) {
            try {
                Class.forName(mSdkClasses.get(name));
                names.add(name);
            } catch (Throwable e) {
                LogUtil.d(TAG, name + " SDK not present");
            }
        }
        return TextUtils.join(",", names);
    }

    public synchronized BaseVideoPlatform getPlatform(String name) {
        return mPlatforms.get(name);
    }

    /** Creates the adapter of this name; null for a name without an adapter. */
    public synchronized BaseVideoPlatform createAdPlatform(String name) {
        Class<? extends BaseVideoPlatform> adapter = mAdapters.get(name);
        if (adapter == null) {
            LogUtil.w(TAG, "no video adapter named " + name);
            return null;
        }
        try {
            BaseVideoPlatform platform = adapter.newInstance();
            mPlatforms.put(name, platform);
            return platform;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** True when the adapter of this name exists and has a video loaded (status 2). */
    public boolean getCacheReady(String name) {
        BaseVideoPlatform platform = getPlatform(name);
        return platform != null && platform.getStatusCode() == 2;
    }
}
