package com.valretix.factory;

import com.valretix.common.utils.Utils;
import com.valretix.platform.splash.BaseSplashPlatform;
import com.valretix.platform.splash.CentrixLinkSplash;
import com.valretix.platform.splash.MiSplash;
import com.valretix.platform.splash.OppoSplash;
import com.valretix.platform.splashnative.Oppo_YSSplash;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the splash platforms by the names the config uses. One instance per name: it is kept,
 * so a later splash reuses it and the lifecycle calls reach the one that showed.
 */
public class SplashFactory {
    /** Each platform's name and the SDK class it needs. */
    private static final Map<String, String> SDK_CLASSES = new LinkedHashMap<>();
    static {
        SDK_CLASSES.put(CentrixLinkSplash.NAME, CentrixLinkSplash.CLASS_NAME);
        SDK_CLASSES.put(MiSplash.NAME, MiSplash.CLASS_NAME);
        SDK_CLASSES.put(OppoSplash.NAME, OppoSplash.CLASS_NAME);
        SDK_CLASSES.put(Oppo_YSSplash.NAME, Oppo_YSSplash.CLASS_NAME);
    }
    private static final Map<String, BaseSplashPlatform> sPlatforms = new HashMap<>();

    /** The names of the splash platforms whose SDK is on the class path, joined by ",". */
    public static String judgeThirdPartySplashPlatform() {
        return Utils.presentSdks(SDK_CLASSES);
    }

    /** The platform of this name, created on first use; null for a name no adapter has. */
    public static synchronized BaseSplashPlatform createPlatform(String name) {
        BaseSplashPlatform platform = sPlatforms.get(name);
        if (platform == null) {
            if (CentrixLinkSplash.NAME.equals(name)) {
                platform = new CentrixLinkSplash();
            } else if (MiSplash.NAME.equals(name)) {
                platform = new MiSplash();
            } else if (OppoSplash.NAME.equals(name)) {
                platform = new OppoSplash();
            } else if (Oppo_YSSplash.NAME.equals(name)) {
                platform = new Oppo_YSSplash();
            } else {
                return null;
            }
            sPlatforms.put(name, platform);
        }
        return platform;
    }

    /** The platform createPlatform made for this name, or null. */
    public static synchronized BaseSplashPlatform getPlatform(String name) {
        return sPlatforms.get(name);
    }
}
