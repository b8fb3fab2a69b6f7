/*
 * Maps the platform names the config server uses to interstitial adapter classes and to the SDK
 * class each adapter needs. The static block fills both maps in one order, so
 * judgeThirdPartyPlatform reports the present SDKs in that order. createPlatform instantiates an
 * adapter by reflection and caches it under block id and name, where getPlatform finds it.
 */
package com.valretix.factory;

import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.Utils;
import com.valretix.platform.interstitial.AdMobInterstitial;
import com.valretix.platform.interstitial.AliyunInterstitial;
import com.valretix.platform.interstitial.ApplovinInterstitial;
import com.valretix.platform.interstitial.ChartBoostInterstitial;
import com.valretix.platform.interstitial.FacebookInterstitial;
import com.valretix.platform.interstitial.IronSourceInterstitial;
import com.valretix.platform.interstitial.JinliInterstitial;
import com.valretix.platform.interstitial.LenovoInterstitial;
import com.valretix.platform.interstitial.MeizuInterstitial;
import com.valretix.platform.interstitial.MiInterstitial;
import com.valretix.platform.interstitial.OppoInterstitial;
import com.valretix.platform.interstitial.VivoInterstitial;
import com.valretix.platform.interstitial.YumiInterstitial;
import com.valretix.platform.interstitial.BasePlatform;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Creates the interstitial adapters by the platform NAME the config gives, one per block and name. */
public class InterstitialFactory {

    private static final String TAG = "ValretixAds_InterstitialFactory";

    /** NAME -> adapter class, and NAME -> the SDK class whose presence the platform list reports. */
    private static final Map<String, Class<? extends BasePlatform>> ADAPTERS = new LinkedHashMap<>();
    /**
     * LinkedHashMap keeps registration order, so the comma list that presentSdks builds follows
     * the order of the static block.
     */
    private static final Map<String, String> SDK_CLASSES = new LinkedHashMap<>();

    static {
        add(AdMobInterstitial.NAME, AdMobInterstitial.class, AdMobInterstitial.CLASS_NAME);
        add(AliyunInterstitial.NAME, AliyunInterstitial.class, AliyunInterstitial.CLASS_NAME);
        add(ApplovinInterstitial.NAME, ApplovinInterstitial.class, ApplovinInterstitial.CLASS_NAME);
        add(ChartBoostInterstitial.NAME, ChartBoostInterstitial.class, ChartBoostInterstitial.CLASS_NAME);
        add(FacebookInterstitial.NAME, FacebookInterstitial.class, FacebookInterstitial.CLASS_NAME);
        add(IronSourceInterstitial.NAME, IronSourceInterstitial.class, IronSourceInterstitial.CLASS_NAME);
        add(JinliInterstitial.NAME, JinliInterstitial.class, JinliInterstitial.CLASS_NAME);
        add(LenovoInterstitial.NAME, LenovoInterstitial.class, LenovoInterstitial.CLASS_NAME);
        add(MeizuInterstitial.NAME, MeizuInterstitial.class, MeizuInterstitial.CLASS_NAME);
        add(MiInterstitial.NAME, MiInterstitial.class, MiInterstitial.CLASS_NAME);
        add(OppoInterstitial.NAME, OppoInterstitial.class, OppoInterstitial.CLASS_NAME);
        add(VivoInterstitial.NAME, VivoInterstitial.class, VivoInterstitial.CLASS_NAME);
        add(YumiInterstitial.NAME, YumiInterstitial.class, YumiInterstitial.CLASS_NAME);
    }

    /**
     * Created adapters keyed by block id, "|" and name; for example, block "b1" with name "n"
     * gives "b1|n". One block can hold one adapter per platform.
     */
    private static final Map<String, BasePlatform> sPlatforms = new HashMap<>();

    private static void add(String name, Class<? extends BasePlatform> adapter, String sdkClass) {
        ADAPTERS.put(name, adapter);
        SDK_CLASSES.put(name, sdkClass);
    }

    /** The names of the adapters whose SDK is present, comma separated. */
    public static String judgeThirdPartyPlatform() {
        return Utils.presentSdks(SDK_CLASSES);
    }

    public static synchronized BasePlatform getPlatform(String ourBlockId, String thirdPartyName) {
        // Null until createPlatform has run for this exact block and name pair.
        return sPlatforms.get(ourBlockId + "|" + thirdPartyName);
    }

    /** Creates the adapter for this block and name; null for a name without an adapter. */
    public static synchronized BasePlatform createPlatform(String ourBlockId, String thirdPartyName) {
        // The name must match a registered NAME exactly, since the map lookup is case-sensitive.
        Class<? extends BasePlatform> adapter = ADAPTERS.get(thirdPartyName);
        if (adapter == null) {
            LogUtil.w(TAG, "no interstitial adapter named " + thirdPartyName);
            return null;
        }
        try {
            // Needs an accessible no-argument constructor; any exception while instantiating
            // returns null and leaves the cache unchanged.
            BasePlatform platform = adapter.newInstance();
            // A repeat call for the same pair replaces the cached adapter, so getPlatform then
            // returns the newer one.
            sPlatforms.put(ourBlockId + "|" + thirdPartyName, platform);
            return platform;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
