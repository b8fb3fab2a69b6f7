package com.valretix.platform.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixInterstitialAd;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.factory.InterstitialFactory;
import com.valretix.properties.ClientProperties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import standin.LoopbackServer;

/**
 * Job V6, interstitial: a config naming one platform makes ValretixInterstitialAd preload it through
 * the factory and its SDK stand-in, answer ready, show it and report it. Then the branches that keep
 * an adapter from ready: Oppo without its permissions, and a failed load (Facebook, no placement).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class InterstitialAdaptersTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0} {1}")
    public static Collection<Object[]> platforms() {
        List<Object[]> rows = new ArrayList<>();
        for (String name : new String[]{"Aliyun", "Applovin", "Chartboost", "Facebook", "Supersonic", "Jinli",
                "LenovoAd", "Meizu", "Xiaomi", "Oppo", "Vivo", "Yumi"}) {
            rows.add(new Object[]{name, "third-block-1", true});
        }
        rows.add(new Object[]{"Oppo", "no permission", false});
        rows.add(new Object[]{"Facebook", "", true});
        return rows;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final String name;
    private final String thirdBlockId;
    private final boolean granted;
    private LoopbackServer server;

    public InterstitialAdaptersTest(String name, String thirdBlockId, boolean granted) {
        this.name = name;
        this.thirdBlockId = thirdBlockId;
        this.granted = granted;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void preloadsReadiesShowsAndReports() throws Exception {
        boolean loads = granted && !thirdBlockId.isEmpty();
        File config = new File(folder.getRoot(), "config/interstitial.json");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("{\"globalConfig\":{\"lifeCycle\":1800000,\"supportNetworkType\":1},"
                + "\"appBlockIdList\":[{\"ourBlockId\":\"b1\",\"showLimit\":\"0\",\"rate\":1}],"
                + "\"thirdPartyAppInfo\":[{\"thirdPartyName\":\"" + name + "\",\"thirdPartyAppkey\":\"app-1\","
                + "\"thirdPartyAppsecret\":\"secret-1\"}],"
                + "\"thirdBlockList\":[{\"blockId\":\"b1\",\"prioritConfig\":[],\"configs\":[{\"thirdPartyName\":\""
                + name + "\",\"thirdBlockId\":\"" + thirdBlockId + "\",\"showNumber\":0,\"rate\":1}]}]}").getBytes("UTF-8"));
        server = new LoopbackServer(folder.getRoot());
        ValretixAdsConfig.SERVER_URL = server.start();
        // The SDK keeps its units, config and adapters in statics: start each case afresh.
        ClientProperties.sdkMap.clear();
        Field instance = AdConfigAnalysis.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field platforms = InterstitialFactory.class.getDeclaredField("sPlatforms");
        platforms.setAccessible(true);
        ((Map<?, ?>) platforms.get(null)).clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ValretixAds.init(activity.getApplicationContext(), "test-app-key");

        ValretixInterstitialAd ad = new ValretixInterstitialAd(activity);
        settle();
        BasePlatform platform = InterstitialFactory.getPlatform("b1", name);
        assertEquals(loads, platform.getStatusCode("b1") == 2);
        assertEquals(loads, ad.isReady("b1"));
        ad.show(activity, "b1");
        settle();

        List<String> events = new ArrayList<>();
        for (LoopbackServer.Request request : server.requests()) {
            if (request.path.equals("/report")) {
                JSONObject json = new JSONObject(request.body);
                if (name.equals(json.getString("dspId"))) {
                    events.add(json.getString("eventType") + ":" + json.getString("blockId"));
                }
            }
        }
        assertEquals(events.toString(), loads, events.contains("05:b1"));
        assertEquals(events.toString(), loads, events.contains("07:b1"));
        if (!loads) {
            assertNotEquals(2, platform.getStatusCode("b1"));
            assertFalse(ad.isReady("b1"));
        } else {
            assertTrue(events.toString(), events.indexOf("05:b1") < events.indexOf("07:b1"));
        }
    }

    /** Lets the background requests finish and runs what they posted to the main looper. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }
}
