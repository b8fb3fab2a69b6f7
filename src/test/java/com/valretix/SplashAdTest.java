/*
 * Robolectric tests that drive ValretixSplashAd and SplashMediationStrategy against the loopback
 * server in AdsTestSupport, each fed a config that config() builds, and check the listener calls
 * that Recorder collects. start() serves that config with the stub template and icon, resets the
 * static splash state and starts the SDK, and each test calls it before any splash. A first splash
 * with no stored config fails and syncs, so most tests pass through syncedSplash before the splash
 * they check. Time advances by idling the main looper in short steps with real sleeps between
 * them, which gives background requests time to complete.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.oppo.mobad.api.ad.NativeAd;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.common.utils.PrefUtil;
import com.valretix.factory.SplashFactory;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.MiSplash;
import com.valretix.platform.splashnative.Oppo_YSSplash;
import com.valretix.strategy.SplashMediationStrategy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.LoopbackServer;

/** The splash, its adapters, and the rules the splash rests on. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    /**
     * A fresh root for each test, holding the served config and the copied stub files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final AdsTestSupport ads = new AdsTestSupport();
    /**
     * Both the listener handed to every splash and the list the assertions read; splash() clears
     * it so a list holds one splash's calls.
     */
    private final Recorder calls = new Recorder();
    /**
     * Set as the activity's content view in start(); Recorder reads its last child as the splash
     * container.
     */
    private FrameLayout window;

    @After
    public void tearDown() {
        // Runs after every test, including one whose assertion failed, so the next test starts
        // again from ads.start.
        ads.stop();
    }

    /** Serves this config and the template and icon of stubs/www/splash, and starts the SDK afresh. */
    private void start(String json) throws Exception {
        // Files.copy without options throws if the target exists, so this copying relies on the
        // per-test temporary folder being empty.
        File root = folder.getRoot();
        AdsTestSupport.config(root, "splash", json);
        new File(root, "splash").mkdirs();
        for (String name : new String[]{"template.html.gz", "icon.png"}) {
            Files.copy(Paths.get("stubs/www/splash", name), new File(root, "splash/" + name).toPath());
        }
        ((Map<?, ?>) AdsTestSupport.get(SplashFactory.class, "sPlatforms")).clear();
        // Static state outlives a test in the same JVM, so the factory's platform map is cleared
        // and oppoStatus reset before the SDK starts.
        ValretixAdsConfig.oppoStatus = false;
        ads.start(root);
        NativeAd.iconUrl = ValretixAdsConfig.SERVER_URL + "/splash/icon.png";
        shadowOf(ads.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A new container per start, placed as the content view before any splash adds its own
        // container to it.
        window = new FrameLayout(ads.activity);
        ads.activity.setContentView(window);
    }

    /** A splash config for block s1 with these platforms, given as name and weight pairs. */
    private static String config(Object... nameRates) {
        // nameRates must alternate name and weight; an odd count throws
        // ArrayIndexOutOfBoundsException at nameRates[i + 1].
        StringBuilder apps = new StringBuilder();
        StringBuilder configs = new StringBuilder();
        for (int i = 0; i < nameRates.length; i += 2) {
            // A comma before every entry but the first keeps both arrays valid JSON.
            String sep = i == 0 ? "" : ",";
            apps.append(sep).append("{\"thirdPartyName\":\"").append(nameRates[i])
                    .append("\",\"thirdPartyAppkey\":\"k\",\"thirdPartyAppsecret\":\"t##d\"}");
            // For example, config("Xiaomi", 1) yields one config entry with thirdBlockId
            // "b-Xiaomi" and rate 1, which tests later find in the stored data.
            configs.append(sep).append("{\"thirdPartyName\":\"").append(nameRates[i]).append("\",\"thirdBlockId\":\"b-")
                    .append(nameRates[i]).append("\",\"rate\":").append(nameRates[i + 1]).append("}");
        }
        // lifeCycle 3600000 ms is one hour, the bound the lifecycle test steps over;
        // templateShowTime 5 is why runs of 6 seconds outlast a shown template.
        return "{\"globalConfig\":{\"lifeCycle\":3600000,\"templateShowTime\":\"5\","
                + "\"templateUrl\":\"{server}/splash/template.html.gz\"},"
                + "\"appBlockIdList\":[{\"ourBlockId\":\"s1\"}],\"thirdPartyAppInfo\":[" + apps + "],"
                + "\"thirdBlockList\":[{\"blockId\":\"s1\",\"configs\":[" + configs + "]}],\"serverInfo\":{}}";
    }

    /** A splash as the game builds it, with onResume forwarded, then 12 seconds on the main looper. */
    private ValretixSplashAd splash() throws InterruptedException {
        calls.clear();
        ValretixSplashAd ad = new ValretixSplashAd(ads.activity, window, "s1", calls);
        // Forwarded as the game's activity would; the splash does not advance until the looper
        // runs.
        ad.onResume();
        // Twelve seconds covers the five-second template with room for the sync and the dismissal.
        run(12);
        return ad;
    }

    private static void run(int seconds) throws InterruptedException {
        // Steps of 250 ms, four per second: run(12) takes 48 steps, 12 s of looper time and about
        // half a second of real sleep.
        for (int i = 0; i < seconds * 4; i++) {
            // The real sleep lets background threads deliver results that the next idle then runs.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** Runs the main looper, giving the background requests real time, until the condition holds (10 s at most). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms real time, about 10 s; it returns quietly if the condition
        // never holds, leaving the caller's assertion to fail.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The first splash, which fails and syncs, until the synced config is stored. */
    private void syncedSplash() throws InterruptedException {
        splash();
        // The timestamp stays 0 until a synced config is stored, which marks the end of the sync.
        await(() -> PrefUtil.getLong("lastUpdateTimestamp") != 0);
    }

    /** The config sync, then a splash of this platform only; returns the calls of that splash. */
    private List<String> showOnly(String name) throws Exception {
        start(config(name, 1));
        syncedSplash();
        splash();
        // The list that the last splash() cleared, so it holds the calls of the second splash
        // only.
        return calls;
    }

    @Test
    public void firstSplashFailsWithConfigErrorAndSyncsThenTheNextShowsInTheContainer() throws Exception {
        start(config("Xiaomi", 1));
        syncedSplash();
        // With no stored config the splash fails at once and asks for a sync.
        assertEquals(Arrays.asList("failure INTERNAL_ERROR Sync config because it has not config."), calls);
        assertEquals(1, ads.configRequests("splash"));
        for (LoopbackServer.Request request : ads.server.requests()) {
            // Every config request sends an empty platforms parameter.
            assertTrue(request.query, !request.path.equals("/config/splash.json") || request.query.contains("&platforms=&"));
        }
        assertTrue(PrefUtil.getString("splash_data").contains("b-Xiaomi"));

        ValretixSplashAd ad = splash();
        // The Xiaomi adapter puts an ImageView into the container.
        assertEquals(Arrays.asList("present s1 [ImageView]", "dismissed s1 COMPLETED"), calls);
        assertEquals("Xiaomi", ad.getPlatformName());
        assertTrue("lifecycle calls go to the adapter that showed", SplashFactory.getPlatform("Xiaomi") instanceof MiSplash);
        // The dismissal's sync runs in the background, so the count is polled before it is
        // checked.
        await(() -> ads.configRequests("splash") > 1);
        assertEquals("the dismissal syncs", 2, ads.configRequests("splash"));
    }

    @Test
    public void centrixLinkShowsAndDismissesOnce() throws Exception {
        assertEquals(Arrays.asList("present s1 [View]", "dismissed s1 COMPLETED"), showOnly("CentrixLink"));
    }

    @Test
    public void oppoShowsAndDismisses() throws Exception {
        // The Oppo adapter presents with nothing added to the container.
        assertEquals(Arrays.asList("present s1 []", "dismissed s1 COMPLETED"), showOnly("Oppo"));
    }

    /** Oppo_YS loads in preload, so the first splash after the sync finds it not ready. */
    private WebView readyOppoYs() throws Exception {
        // The preload starts with the sync, so the first splash after it still fails.
        assertEquals(Arrays.asList("failure INTERNAL_ERROR not ready"), showOnly("Oppo_YS"));
        // Waits for status code 2, after which the next splash presents the template.
        await(() -> SplashFactory.getPlatform("Oppo_YS").getStatusCode("s1") == 2);
        assertTrue("the ready report names the block", ads.reports("splash").contains("04:s1"));
        calls.clear();
        // Built here rather than through splash() so that only one second passes and the template
        // is still showing when the test acts on it.
        ValretixSplashAd ad = new ValretixSplashAd(ads.activity, window, "s1", calls);
        ad.onResume();
        run(1);
        // The WebView is the first child of the splash container, the last child of the window.
        return (WebView) ((ViewGroup) window.getChildAt(window.getChildCount() - 1)).getChildAt(0);
    }

    @Test
    public void oppoYsShowsTheNativeAdInTheTemplateAndCountsAClick() throws Exception {
        WebView template = readyOppoYs();
        // The template is loaded with the ad's block id filled in.
        assertTrue(shadowOf(template).getLastLoadDataWithBaseURL().data.contains("<h1>Ad b-Oppo_YS</h1>"));
        // Simulates the template navigating to the click link, as a tap on the ad would.
        shadowOf(template).getWebViewClient().shouldOverrideUrlLoading(template, "valretix://click");
        // Six seconds outlast the five-second template, so the dismissal is recorded.
        run(6);
        assertEquals(Arrays.asList("present s1 [WebView]", "click s1", "dismissed s1 COMPLETED"), calls);
        splash();
        // Showing consumes the loaded ad, so the next splash finds the adapter not ready until it
        // loads again.
        assertEquals("the shown ad is not shown again", Arrays.asList("failure INTERNAL_ERROR not ready"), calls);
        await(() -> SplashFactory.getPlatform("Oppo_YS").getStatusCode("s1") == 2);
        assertEquals("the next ad loads", 2, SplashFactory.getPlatform("Oppo_YS").getStatusCode("s1"));
    }

    /** Oppo_YS's preload fails when its template can't be downloaded, and loads a new ad after a failed one. */
    @Test
    public void oppoYsPreloadFailsWithoutItsTemplateAndLoadsAnewAfterAFailedAd() throws Exception {
        start(config("Oppo_YS", 1));
        Oppo_YSSplash noTemplate = new Oppo_YSSplash();
        // A relative htmlUrl makes the template download throw MalformedURLException during
        // preload.
        noTemplate.preload(ads.activity, "k", "{\"time\":\"5\",\"htmlUrl\":\"splash/none.html.gz\"}", "b-Oppo_YS", "s1", calls);
        // Status 4 is the state the failed preload reaches; the failure also reaches the listener.
        await(() -> noTemplate.getStatusCode("s1") == 4);
        assertEquals(Arrays.asList("failure INTERNAL_ERROR java.net.MalformedURLException: no protocol: splash/none.html.gz"), calls);

        String template = "{\"time\":\"5\",\"htmlUrl\":\"" + ValretixAdsConfig.SERVER_URL + "/splash/template.html.gz\"}";
        String icon = NativeAd.iconUrl;
        // A null icon URL makes the native ad fail, which the adapter records as status 4.
        NativeAd.iconUrl = null;
        Oppo_YSSplash ys = new Oppo_YSSplash();
        ys.preload(ads.activity, "k", template, "b-Oppo_YS", "s1", calls);
        await(() -> ys.getStatusCode("s1") == 4);
        NativeAd.iconUrl = icon;
        // The same adapter, preloaded again after its failure, reaches status 2.
        ys.preload(ads.activity, "k", template, "b-Oppo_YS", "s1", calls);
        await(() -> ys.getStatusCode("s1") == 2);
        assertEquals(2, ys.getStatusCode("s1"));
    }

    @Test
    public void skippingTheTemplateEndsItAtOnceWithTheTimeUsed() throws Exception {
        WebView template = readyOppoYs();
        // One second shown before the skip, so the reported userTime is at least 1000.
        run(1);
        shadowOf(template).getWebViewClient().shouldOverrideUrlLoading(template, "valretix://skip");
        run(6);
        assertEquals(Arrays.asList("present s1 [WebView]", "dismissed s1 SKIPPED"), calls);
        // The skip removes the WebView from the container at once, without waiting out the five
        // seconds.
        assertEquals(0, ((ViewGroup) window.getChildAt(window.getChildCount() - 1)).getChildCount());
        // The skip report is sent in the background, so it is polled for.
        await(() -> skipReport() != null);
        int userTime = new JSONObject(skipReport().body).getInt("userTime");
        assertTrue("the skip report carries the time shown: " + userTime, userTime >= 1000);
    }

    private LoopbackServer.Request skipReport() {
        for (LoopbackServer.Request request : ads.server.requests()) {
            // Matches on the raw body text, so any request whose body holds eventType "16" counts.
            if (request.body.contains("\"eventType\":\"16\"")) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void anEmptyOrFailedConfigRequestFailsOnceAndSyncsNoMore() throws Exception {
        // An empty object gives the first splash two failures, the sync request and then its empty
        // result.
        start("{}");
        splash();
        assertEquals(Arrays.asList("failure INTERNAL_ERROR Sync config because it has not config.",
                "failure INTERNAL_ERROR Splash config request returned empty."), calls);
        assertEquals(1, ads.configRequests("splash"));

        // Nothing listens on port 1, so the second splash's sync fails at the HTTP level, after
        // the empty stored config fails twice.
        ValretixAdsConfig.SERVER_URL = "http://127.0.0.1:1";
        splash();
        assertEquals(Arrays.asList("failure INTERNAL_ERROR results config is null",
                "failure INTERNAL_ERROR thirdPartyInfoStr is empty", "failure INTERNAL_ERROR Http onRequestFailed"), calls);
    }

    @Test
    public void weightedPickNeverTakesAZeroWeightAndTakesEachOtherOneAndNoneWhenAllAreZero() throws Exception {
        // With weights 0.5, 0 and 0.5, sixty picks miss one of the two nonzero platforms with
        // probability 2 × 0.5^60, so the set check is stable.
        String json = config("Xiaomi", 0.5, "Oppo", 0, "CentrixLink", 0.5);
        start(json);
        SplashMediationStrategy strategy = new SplashMediationStrategy(ads.activity, window, "k", "s1", calls);
        strategy.parseData(HttpHelper.parseMediationConfig(new JSONObject(json)));
        Set<String> picked = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            strategy.chosePlatformAndShow(null);
            picked.add(strategy.getPlatformName());
        }
        assertEquals(new HashSet<>(Arrays.asList("Xiaomi", "CentrixLink")), picked);

        // When every weight is 0 no platform is picked and the strategy reports a failure.
        strategy.parseData(HttpHelper.parseMediationConfig(new JSONObject(config("Xiaomi", 0, "Oppo", 0))));
        calls.clear();
        strategy.chosePlatformAndShow(null);
        assertEquals(Arrays.asList("failure INTERNAL_ERROR server data is error"), calls);
    }

    @Test
    public void aConfigPastTheStoredLifeCycleFailsWithTheTimeoutAndSyncs() throws Exception {
        start(config("Xiaomi", 1));
        syncedSplash();
        // 45 minutes is 2700000 ms, under the 3600000 ms lifeCycle, so the stored config is still
        // used.
        PrefUtil.putLong("lastUpdateTimestamp", System.currentTimeMillis() - 45 * 60 * 1000L);
        splash();
        assertEquals("45 minutes is within the stored hour", "present s1 [ImageView]", calls.get(0));

        // Two hours is 7200000 ms, past the lifeCycle, so the splash fails and syncs instead.
        PrefUtil.putLong("lastUpdateTimestamp", System.currentTimeMillis() - 2 * 3600 * 1000L);
        // Taken before the splash so that the wait below sees only the sync this splash starts.
        int syncs = ads.configRequests("splash");
        splash();
        assertEquals(Arrays.asList("failure INTERNAL_ERROR It need sync config because the config over lifecycle."), calls);
        await(() -> ads.configRequests("splash") > syncs);
        assertEquals(syncs + 1, ads.configRequests("splash"));
    }

    @Test
    public void eachMissingConfigPartFailsTheParseAndKeepsTheOldTimestamp() throws Exception {
        start(config("Xiaomi", 1));
        // Each top-level key is removed on its own, pairing it with the failure message its
        // absence gives.
        String[][] cases = {{"globalConfig", "global config is null"}, {"appBlockIdList", "adx config appblockinfo is empty"},
                {"thirdPartyAppInfo", "3rdPartyInfo is null"}, {"thirdBlockList", "thirdPartyBlockInfos is null"},
                {"serverInfo", "serverInfo is null"}};
        SplashMediationStrategy strategy = new SplashMediationStrategy(ads.activity, window, "k", "s1", calls);
        for (String[] missing : cases) {
            JSONObject json = new JSONObject(config("Xiaomi", 1));
            json.remove(missing[0]);
            calls.clear();
            strategy.parseData(HttpHelper.parseMediationConfig(json));
            assertEquals(Arrays.asList("failure INTERNAL_ERROR " + missing[1]), calls);
        }
        // No case parses, so no sync time is ever stored.
        assertEquals(0, PrefUtil.getLong("lastUpdateTimestamp"));
    }

    /** Records the calls of both listener kinds, with what the splash container holds on present. */
    private class Recorder extends ArrayList<String> implements IValretixAdsListener, SplashAdListener {
        @Override
        public void onAdsReady(String blockId) {
        }

        @Override
        public void onAdsPresent(String blockId) {
            // The last child of the window is the container the splash added, so a present records
            // what it shows.
            ViewGroup container = (ViewGroup) window.getChildAt(window.getChildCount() - 1);
            List<String> views = new ArrayList<>();
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                views.add(view.getClass().getSimpleName());
            }
            // For example "present s1 [ImageView]"; an empty container gives "present s1 []".
            add("present " + blockId + " " + views);
        }

        @Override
        public void onAdsClick(String blockId) {
            add("click " + blockId);
        }

        @Override
        public void onAdSkip(long userTime) {
            // Only whether at least a second was used is kept: userTime 1500 records "skip true".
            add("skip " + (userTime >= 1000));
        }

        @Override
        public void onAdsDismissed(String blockId, ValretixAds.FinishState finishState) {
            add("dismissed " + blockId + " " + finishState);
        }

        @Override
        public void onAdsFailure(String blockId, ValretixAdsError error, String msg) {
            // The block id is left out, so failures compare by error and message only.
            add("failure " + error + " " + msg);
        }
    }
}
