/*
 * Parameterized Robolectric tests that run once per row of platforms(), each row giving a platform
 * name, the third-party block id to configure and whether permissions are granted. The first test
 * writes a one-block config for that platform, starts the SDK, grants permissions if asked, builds
 * the unit and settles. It then checks that the adapter's status, isReady and the show reports all
 * agree with whether a load was expected. The second test builds two adapters directly through the
 * factory and checks per-platform rules for repeated preloads and a second block, recording
 * listener calls in Calls.
 */
package com.valretix;

import static com.valretix.AdsTestSupport.config;
import static com.valretix.AdsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.valretix.factory.InterstitialFactory;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.interstitial.AliyunInterstitial;
import com.valretix.platform.interstitial.BasePlatform;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Interstitial adapters: a config naming one platform makes ValretixInterstitialAd preload it through
 * the factory and its SDK stand-in, answer ready, show it and report it. The last two cases are the
 * branches that keep an adapter from ready: Oppo without its permissions, and a failed load
 * (Facebook with no placement id).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class InterstitialAdaptersTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0} {1}")
    public static Collection<Object[]> platforms() {
        // Each of the twelve names gets a row expected to load; the last two rows repeat two names
        // with settings expected to block the load.
        List<Object[]> rows = new ArrayList<>();
        for (String name : new String[]{"Aliyun", "Applovin", "Chartboost", "Facebook", "Supersonic", "Jinli",
                "LenovoAd", "Meizu", "Xiaomi", "Oppo", "Vivo", "Yumi"}) {
            rows.add(new Object[]{name, "third-block-1", true});
        }
        // granted false skips the permission grant, so loads is false whatever block id this row
        // gives.
        rows.add(new Object[]{"Oppo", "no permission", false});
        // An empty third-party block id makes loads false although permissions are granted.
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
        // Example: row ("Facebook", "", true) gives true && !true = false, so status 2, isReady
        // and the show reports are all expected absent.
        boolean loads = granted && !thirdBlockId.isEmpty();
        // Name and block id are spliced into the JSON unescaped; app key and secret are fixed
        // values.
        config(folder.getRoot(), "interstitial", "{\"globalConfig\":{\"lifeCycle\":1800000,\"supportNetworkType\":1},"
                + "\"appBlockIdList\":[{\"ourBlockId\":\"b1\",\"showLimit\":\"0\",\"rate\":1}],"
                + "\"thirdPartyAppInfo\":[{\"thirdPartyName\":\"" + name + "\",\"thirdPartyAppkey\":\"app-1\","
                + "\"thirdPartyAppsecret\":\"secret-1\"}],"
                + "\"thirdBlockList\":[{\"blockId\":\"b1\",\"prioritConfig\":[],\"configs\":[{\"thirdPartyName\":\""
                + name + "\",\"thirdBlockId\":\"" + thirdBlockId + "\",\"showNumber\":0,\"rate\":1}]}]}");
        ads.start(folder.getRoot());
        // Permissions are granted after start but before the unit is built, so the preload it
        // starts can see them.
        if (granted) {
            shadowOf(ads.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        ValretixInterstitialAd ad = new ValretixInterstitialAd(ads.activity);
        settle();
        // Oppo loads one second after its SDK init.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getPlatform reads the adapter the factory holds for this block and name after the
        // preload; the test treats status 2 as loaded.
        BasePlatform platform = InterstitialFactory.getPlatform("b1", name);
        assertEquals(loads, platform.getStatusCode("b1") == 2);
        assertEquals(loads, ad.isReady("b1"));
        // show runs even when nothing loaded; reports() settles first so any show reports reach
        // the server.
        ad.show(ads.activity, "b1");

        List<String> events = ads.reports("interstitial");
        assertEquals(events.toString(), loads, events.contains("05:b1"));
        assertEquals(events.toString(), loads, events.contains("07:b1"));
        // indexOf gives -1 for a missing event, so when neither is present the order check still
        // holds.
        assertTrue(events.toString(), events.indexOf("05:b1") <= events.indexOf("07:b1"));
    }

    /**
     * The adapter's own rules for a second preload or a second block: Applovin tells the latest
     * listener of each load, Supersonic keeps a ready ad ready, Aliyun loads an instance that came
     * while another's SDK init ran, and a Chartboost block's failure leaves another block's ad ready.
     */
    @Test
    public void aSecondPreloadOrBlockKeepsEachStatusAndListener() throws Exception {
        // No config is written here; adapters are created straight from the factory and driven
        // without the unit.
        ads.start(folder.getRoot());
        Calls first = new Calls();
        Calls second = new Calls();
        // Two adapter instances of the same platform for blocks b1 and b2; only the four names
        // handled below make assertions, and other rows pass with no checks.
        BasePlatform a = InterstitialFactory.createPlatform("b1", name);
        BasePlatform b = InterstitialFactory.createPlatform("b2", name);
        switch (name) {
            case "Applovin":
                a.preload(ads.activity, "k", "t1", "s", "b1", first);
                a.preload(ads.activity, "k", "t1", "s", "b1", second);
                settle();
                assertEquals(Arrays.asList(), first);
                // Both loads report to the listener passed last, so the first hears nothing and
                // the second hears ready twice.
                assertEquals(Arrays.asList("ready b1", "ready b1"), second);
                break;
            case "Supersonic":
                a.preload(ads.activity, "k", "t1", "s", "b1", first);
                settle();
                // A second preload when already ready keeps status 2 and reports ready again to
                // the same listener.
                a.preload(ads.activity, "k", "t1", "s", "b1", first);
                settle();
                assertEquals(2, a.getStatusCode("b1"));
                assertEquals(Arrays.asList("ready b1", "ready b1"), first);
                break;
            case "Aliyun":
                // Clearing the static init flag makes the first preload run the SDK init, so the
                // second instance arrives while that init runs and must still load.
                AdsTestSupport.set(AliyunInterstitial.class, "isInit", false);
                a.preload(ads.activity, "k", "t1", "s", "b1", first);
                b.preload(ads.activity, "k", "t2", "s", "b2", second);
                settle();
                assertEquals(2, b.getStatusCode("b2"));
                assertEquals(Arrays.asList("ready b2"), second);
                break;
            case "Chartboost":
                a.preload(ads.activity, "k", "t1", "s", "b1", first);
                // An empty third block id for b2 makes only b2 end at status 4, while b1 stays at
                // 2.
                b.preload(ads.activity, "k", "", "s", "b2", second);
                settle();
                assertEquals(2, a.getStatusCode("b1"));
                assertEquals(4, b.getStatusCode("b2"));
                break;
            default:
        }
    }

    /** Records the load results a listener hears. */
    private static class Calls extends ArrayList<String> implements InterstitialAdEventListener {
        @Override
        public void onCacheReady(String ourBlockId) {
            add("ready " + ourBlockId);
        }

        @Override
        public void onAdShow(String ourBlockId, String platformName) {
        }

        @Override
        public void onAdClose(String ourBlockId) {
        }

        @Override
        public void onAdFailed(String ourBlockId, ValretixAdsError error, String message) {
            add("failed " + ourBlockId);
        }

        @Override
        public void onAdClick(String ourBlockId) {
        }
    }
}
