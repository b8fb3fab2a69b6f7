package com.valretix;

import static com.valretix.AdsTestSupport.config;
import static com.valretix.AdsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.valretix.factory.InterstitialFactory;
import com.valretix.platform.interstitial.BasePlatform;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Job V6, interstitial: a config naming one platform makes ValretixInterstitialAd preload it through
 * the factory and its SDK stand-in, answer ready, show it and report it. The last two cases are the
 * branches that keep an adapter from ready: Oppo without its permissions, and a failed load
 * (Facebook with no placement id).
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
    private final AdsTestSupport ads = new AdsTestSupport();
    private final String name;
    private final String thirdBlockId;
    private final boolean granted;

    public InterstitialAdaptersTest(String name, String thirdBlockId, boolean granted) {
        this.name = name;
        this.thirdBlockId = thirdBlockId;
        this.granted = granted;
    }

    @After
    public void tearDown() {
        ads.stop();
    }

    @Test
    public void preloadsReadiesShowsAndReports() throws Exception {
        boolean loads = granted && !thirdBlockId.isEmpty();
        config(folder.getRoot(), "interstitial", "{\"globalConfig\":{\"lifeCycle\":1800000,\"supportNetworkType\":1},"
                + "\"appBlockIdList\":[{\"ourBlockId\":\"b1\",\"showLimit\":\"0\",\"rate\":1}],"
                + "\"thirdPartyAppInfo\":[{\"thirdPartyName\":\"" + name + "\",\"thirdPartyAppkey\":\"app-1\","
                + "\"thirdPartyAppsecret\":\"secret-1\"}],"
                + "\"thirdBlockList\":[{\"blockId\":\"b1\",\"prioritConfig\":[],\"configs\":[{\"thirdPartyName\":\""
                + name + "\",\"thirdBlockId\":\"" + thirdBlockId + "\",\"showNumber\":0,\"rate\":1}]}]}");
        ads.start(folder.getRoot());
        if (granted) {
            shadowOf(ads.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        ValretixInterstitialAd ad = new ValretixInterstitialAd(ads.activity);
        settle();
        // Oppo loads one second after its SDK init.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BasePlatform platform = InterstitialFactory.getPlatform("b1", name);
        assertEquals(loads, platform.getStatusCode("b1") == 2);
        assertEquals(loads, ad.isReady("b1"));
        ad.show(ads.activity, "b1");

        List<String> events = ads.reports("interstitial");
        assertEquals(events.toString(), loads, events.contains("05:b1"));
        assertEquals(events.toString(), loads, events.contains("07:b1"));
        assertTrue(events.toString(), events.indexOf("05:b1") <= events.indexOf("07:b1"));
    }
}
