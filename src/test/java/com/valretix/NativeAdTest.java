/*
 * Robolectric tests for the native unit through one adapter. start serves a native config and an
 * icon file from a temp folder, sets the adapter's static icon URL, grants permissions if asked
 * and builds the unit for block n1. The tests check the bean handed out, that exposure consumes it
 * and a reload follows, the report order, and forwarding from a second unit class. They also cover
 * the cases where no ad loads: missing permissions, a failed icon download, and a missing config
 * until connectivity returns. The local settle also advances the looper one second for the
 * adapter's delayed load.
 */
package com.valretix;

import static com.valretix.AdsTestSupport.config;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.oppo.mobad.api.ad.NativeAd;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.properties.ClientProperties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** ValretixNativeAd through the Oppo adapter, and the branches it rests on. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    /**
     * Unlike the interstitial helper's config, this one has no appBlockIdList and no
     * supportNetworkType; block n1 maps to a single entry.
     */
    private static final String CONFIG = "{\"globalConfig\":{\"lifeCycle\":1800000},\"thirdPartyAppInfo\":[{\"thirdPartyName\":\"Oppo\",\"thirdPartyAppkey\":\"k\","
            + "\"thirdPartyAppsecret\":\"\"}],\"thirdBlockList\":[{\"blockId\":\"n1\",\"configs\":[{\"thirdPartyName\":\"Oppo\","
            + "\"thirdBlockId\":\"oppo-1\",\"rate\":1}]}]}";
    /**
     * Bytes served as icon.png and later compared with the file the bean points at.
     */
    private static final byte[] ICON = {(byte) 0x89, 'P', 'N', 'G'};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final AdsTestSupport ads = new AdsTestSupport();

    @After
    public void tearDown() {
        ads.stop();
    }

    /** Serves CONFIG (or none) and the icon, points the Oppo stand-in at iconPath, and builds the unit. */
    private ValretixNativeAd start(boolean withConfig, String iconPath, boolean granted) throws Exception {
        File root = folder.getRoot();
        if (withConfig) {
            config(root, "native", CONFIG);
        }
        // The icon is written even when no config is, so the download can succeed once a config
        // arrives.
        Files.write(new File(root, "icon.png").toPath(), ICON);
        ads.start(root);
        // A path starting with "/" is resolved against this test's server URL, known only after
        // start; any other value is used as given.
        NativeAd.iconUrl = iconPath.startsWith("/") ? ValretixAdsConfig.SERVER_URL + iconPath : iconPath;
        if (granted) {
            shadowOf((Application) ads.activity.getApplicationContext()).grantPermissions(
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Built after permissions are granted because its construction leads to the sync and
        // preload.
        ValretixNativeAd ad = new ValretixNativeAd(ads.activity, Collections.singletonList("n1"));
        settle();
        return ad;
    }

    /** Runs the background work and the main looper, past the adapter's 1 s wait after SDK init. */
    private static void settle() throws Exception {
        // Settle, advance the main looper one second, then settle again so work posted by the
        // delayed load also runs.
        AdsTestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AdsTestSupport.settle();
    }

    @Test
    public void loadsHandsOutExposesClicksAndClosesThroughOppo() throws Exception {
        ValretixNativeAd ad = start(true, "/icon.png", true);
        // Request 1 is the config sync; its query must name the platform and the block list.
        String query = ads.server.requests().get(1).query;
        assertTrue(query, query.contains("platforms=Oppo") && query.contains("blockIds=n1"));

        NativeAdBeanPro bean = ad.getNativeAdBeanPro("n1");
        assertEquals("Ad oppo-1", bean.title);
        assertEquals("A stand-in native ad", bean.desc);
        // After download bean.iconUrl is a local file path, and its bytes must equal those served.
        assertArrayEquals(ICON, Files.readAllBytes(new File(bean.iconUrl).toPath()));
        assertNull("an unknown block gives no ad", ad.getNativeAdBeanPro("unknown"));

        View view = new View(ads.activity);
        ad.onAdExposure(view, bean);
        // Exposure consumes the bean: the same block gives null until the reload finishes.
        assertNull("a shown ad is not handed out again", ad.getNativeAdBeanPro("n1"));
        ad.onAdClick(view, bean);
        ad.onAdClose(view, bean);
        // Here an unknown block does send a 1702 report, unlike the interstitial unit, and the
        // reload after exposure appears as the second 03:n1 and 04:n1.
        assertEquals(Arrays.asList("15:", "02:", "03:n1", "04:n1", "1700:n1", "1702:unknown", "14:n1", "05:n1",
                "1702:n1", "03:n1", "06:n1", "04:n1"), ads.reports("native"));
        // The adapter is expected to log exactly twice under its tag over this run.
        assertEquals(2, ShadowLog.getLogsForTag("OppoNativeAd").size());
        assertEquals("reloaded after the show", "Ad oppo-1", ad.getNativeAdBeanPro("n1").title);
        // Each ad type keeps its stored config under its own preference keys, so a native sync
        // writes no interstitial key.
        assertFalse("the native sync keeps the interstitial's stored config apart", ads.activity
                .getSharedPreferences("ValretixAds", Context.MODE_PRIVATE).contains("interstitial_global_config"));
    }

    @Test
    public void secondUnitForwardsToTheRegisteredOne() throws Exception {
        ValretixNativeAd ad = start(true, "/icon.png", true);
        // Built after the first unit is registered, the second class forwards to it: no second
        // config fetch, and sdkMap still holds the first unit.
        ValretixNativeAd2 ad2 = new ValretixNativeAd2(ads.activity, Collections.singletonList("n1"));

        NativeAdBeanPro bean = ad2.getNativeAdBeanPro("n1");
        ad2.onAdExposure(new View(ads.activity), bean);
        assertEquals("Ad oppo-1", bean.title);
        assertTrue(ads.reports("native").contains("05:n1"));
        assertEquals(1, ads.configRequests("native"));
        assertEquals(ad, ClientProperties.sdkMap.get("native"));
    }

    @Test
    public void missingPermissionLoadsNothing() throws Exception {
        ValretixNativeAd ad = start(true, "/icon.png", false);
        // Without permissions nothing loads, and no 03 report is sent for n1.
        assertNull(ad.getNativeAdBeanPro("n1"));
        assertFalse(ads.reports("native").contains("03:n1"));
    }

    @Test
    public void failedIconDownloadGivesNoAdAndTheNextCallLoadsAgain() throws Exception {
        // The icon URL points at an address other than the server's, so the download fails and no
        // ad is handed out.
        ValretixNativeAd ad = start(true, "http://127.0.0.1:1/icon.png", true);
        assertNull(ad.getNativeAdBeanPro("n1"));
        assertFalse(ads.reports("native").contains("04:n1"));

        NativeAd.iconUrl = ValretixAdsConfig.SERVER_URL + "/icon.png";
        // A call that finds no ad starts a new load, which succeeds once the URL is fixed and the
        // work settles.
        ad.getNativeAdBeanPro("n1");
        settle();
        assertEquals("Ad oppo-1", ad.getNativeAdBeanPro("n1").title);
    }

    @Test
    public void connectivityWithoutConfigSyncsAgain() throws Exception {
        ValretixNativeAd ad = start(false, "/icon.png", true);
        // The config is written only after start, so the first sync finds none; the connectivity
        // message fetches it, giving 2 requests.
        config(folder.getRoot(), "native", CONFIG);
        ad.onMessageReceived(ConnectivityManager.CONNECTIVITY_ACTION);
        settle();
        assertEquals(2, ads.configRequests("native"));
        assertEquals("Ad oppo-1", ad.getNativeAdBeanPro("n1").title);
    }
}
