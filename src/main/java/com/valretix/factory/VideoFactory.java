/*
 * Maps the platform names the config uses to rewarded video adapter classes and to the SDK class
 * each needs, registered once when the singleton is built. getPlatformList reports which SDKs are
 * present, in registration order. createAdPlatform instantiates an adapter by reflection and
 * caches it by name alone, so each platform has at most one cached adapter, which getPlatform and
 * getCacheReady read back.
 */
package com.valretix.factory;

import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.Utils;
import com.valretix.platform.video.AdMobVideo;
import com.valretix.platform.video.AdcolonyVideo;
import com.valretix.platform.video.AliyunVideo;
import com.valretix.platform.video.ApplovinVideo;
import com.valretix.platform.video.CentrixLinkVideo;
import com.valretix.platform.video.ChartboostVideo;
import com.valretix.platform.video.DomobVideo;
import com.valretix.platform.video.IronSourceVideo;
import com.valretix.platform.video.KingsoftVideo;
import com.valretix.platform.video.LenovoAdVideo;
import com.valretix.platform.video.TapjoyVideo;
import com.valretix.platform.video.YeziVideo;
import com.valretix.platform.video.YoulanVideo;
import com.valretix.platform.video.YumiVideo;
import com.valretix.platform.video.BaseVideoPlatform;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Creates the rewarded video adapters by the platform NAME the config gives, one per name. */
public class VideoFactory {

    private static final String TAG = "ValretixAds_VideoFactory";
    private static VideoFactory sInstance;

    /** NAME -> adapter class, and NAME -> the SDK class whose presence the platform list reports. */
    private final Map<String, Class<? extends BaseVideoPlatform>> mAdapters = new LinkedHashMap<>();
    private final Map<String, String> mSdkClasses = new LinkedHashMap<>();
    /**
     * Name to the adapter last created by createAdPlatform; guarded by the instance lock.
     */
    private final Map<String, BaseVideoPlatform> mPlatforms = new HashMap<>();

    /**
     * Private, so getInstance is the only way in; the two registration maps are filled here and
     * not changed afterwards.
     */
    private VideoFactory() {
        add(AdMobVideo.NAME, AdMobVideo.class, AdMobVideo.CLASS_NAME);
        add(AdcolonyVideo.NAME, AdcolonyVideo.class, AdcolonyVideo.CLASS_NAME);
        add(AliyunVideo.NAME, AliyunVideo.class, AliyunVideo.CLASS_NAME);
        add(ApplovinVideo.NAME, ApplovinVideo.class, ApplovinVideo.CLASS_NAME);
        add(CentrixLinkVideo.NAME, CentrixLinkVideo.class, CentrixLinkVideo.CLASS_NAME);
        add(ChartboostVideo.NAME, ChartboostVideo.class, ChartboostVideo.CLASS_NAME);
        add(DomobVideo.NAME, DomobVideo.class, DomobVideo.CLASS_NAME);
        add(IronSourceVideo.NAME, IronSourceVideo.class, IronSourceVideo.CLASS_NAME);
        add(KingsoftVideo.NAME, KingsoftVideo.class, KingsoftVideo.CLASS_NAME);
        add(LenovoAdVideo.NAME, LenovoAdVideo.class, LenovoAdVideo.CLASS_NAME);
        add(TapjoyVideo.NAME, TapjoyVideo.class, TapjoyVideo.CLASS_NAME);
        add(YeziVideo.NAME, YeziVideo.class, YeziVideo.CLASS_NAME);
        add(YoulanVideo.NAME, YoulanVideo.class, YoulanVideo.CLASS_NAME);
        add(YumiVideo.NAME, YumiVideo.class, YumiVideo.CLASS_NAME);
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls still build a single factory.
     */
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
        // Not synchronized; it only reads the registration maps, which the constructor finished
        // filling.
        return Utils.presentSdks(mSdkClasses);
    }

    public synchronized BaseVideoPlatform getPlatform(String name) {
        // Null until createAdPlatform succeeds for this name.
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
            // Needs an accessible no-argument constructor; any exception while instantiating
            // returns null and keeps any previously cached adapter.
            BaseVideoPlatform platform = adapter.newInstance();
            // A repeat call replaces the cached adapter, so later lookups reach only the newest
            // instance.
            mPlatforms.put(name, platform);
            return platform;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** True when the adapter of this name exists and has a video loaded (status 2). */
    public boolean getCacheReady(String name) {
        // Goes through the synchronized getPlatform but reads the status after the lock is
        // released, so the answer reflects that moment; a name never created gives false.
        BaseVideoPlatform platform = getPlatform(name);
        return platform != null && platform.getStatusCode() == 2;
    }
}
