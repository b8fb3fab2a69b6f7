/*
 * Robolectric tests for the interstitial unit with one configured block. Each test writes a
 * config, starts the SDK against the local server, builds the unit and settles. It then checks
 * isReady, show, the impression counters kept by ShowLimitHelper and the ordered reports the
 * server received. Cases cover the show limit, a zero rate, priority before normal config, failed
 * or unknown blocks, a platform with no app info, no network, and a sync retried when connectivity
 * returns.
 */
package com.valretix;

import static com.valretix.AdsTestSupport.admobConfig;
import static com.valretix.AdsTestSupport.config;
import static com.valretix.AdsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.valretix.helper.ShowLimitHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Interstitial through the AdMob adapter, and the rules isReady and show rest on. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final AdsTestSupport ads = new AdsTestSupport();

    @After
    public void tearDown() {
        ads.stop();
    }

    /**
     * A null json leaves root null so the server serves its shipped configs; settling after the
     * constructor lets sync and preload finish before the test asserts.
     */
    private ValretixInterstitialAd start(String json) throws Exception {
        File root = null;
        if (json != null) {
            root = folder.getRoot();
            config(root, "interstitial", json);
        }
        ads.start(root);
        ValretixInterstitialAd ad = new ValretixInterstitialAd(ads.activity);
        settle();
        return ad;
    }

    @Test
    public void syncsPreloadsShowsCountsAndSyncsAgainAfterClose() throws Exception {
        ValretixInterstitialAd ad = start(admobConfig("inter_main", "2", 1, "-", "admob-inter-1"));
        // Request 0 is the first request after init; the sync is expected second, listing the
        // configured platform names in its query.
        assertTrue(ads.server.requests().get(1).query.contains("platforms=AdMob"));
        assertTrue(ad.isReady("inter_main"));
        ad.show(ads.activity, "inter_main");
        settle();

        // Impressions are counted both under our block id and under a key made of the ad type and
        // the platform name.
        assertEquals(1, ShowLimitHelper.getShowLimit("inter_main").getImpression());
        assertEquals(1, ShowLimitHelper.getShowLimit("interstitialAdMob").getImpression());
        // Two config fetches: the one at start and the one expected after the close.
        assertEquals(2, ads.configRequests("interstitial"));
        // The full report sequence in server order; the sync and preload codes repeat at the end
        // once the close has been reported.
        assertEquals(java.util.Arrays.asList("15:", "02:", "03:inter_main", "04:inter_main", "1700:inter_main",
                "14:inter_main", "05:inter_main", "07:inter_main", "02:", "03:inter_main", "04:inter_main"),
                ads.reports("interstitial"));
        assertTrue("reloaded after the close", ad.isReady("inter_main"));
    }

    @Test
    public void showLimitRefusesTheShowPastIt() throws Exception {
        ValretixInterstitialAd ad = start(admobConfig("b1", "1", 1, "-", "admob-1"));
        ad.show(ads.activity, "b1");
        settle();
        // With showLimit "1" and one impression, isReady is false, and a second show adds no
        // impression but sends a 1704 report for the block.
        assertFalse(ad.isReady("b1"));
        ad.show(ads.activity, "b1");
        settle();

        assertEquals(1, ShowLimitHelper.getShowLimit("b1").getImpression());
        assertTrue(ads.reports("interstitial").contains("1704:b1"));
    }

    @Test
    public void rateZeroRefusesEveryIsReadyButShowSkipsTheRate() throws Exception {
        ValretixInterstitialAd ad = start(admobConfig("b1", "0", 0, "-", "admob-1"));
        // Rate 0 makes every isReady false, yet show still counts an impression, so show does not
        // consult the rate.
        assertFalse(ad.isReady("b1"));
        assertTrue(ads.reports("interstitial").contains("1705:b1"));
        ad.show(ads.activity, "b1");
        settle();
        assertEquals(1, ShowLimitHelper.getShowLimit("b1").getImpression());
    }

    @Test
    public void priorityConfigIsShownBeforeTheNormalOne() throws Exception {
        ValretixInterstitialAd ad = start(admobConfig("b1", "0", 1, "admob-p", "admob-n"));
        assertTrue(ad.isReady("b1"));
        ad.show(ads.activity, "b1");
        settle();
        // The priority entry's counter key ends in "priorit"; one show counts there and not under
        // the normal key, so the priority ad was the one shown.
        assertEquals(1, ShowLimitHelper.getShowLimit("interstitialAdMobpriorit").getImpression());
        assertEquals(0, ShowLimitHelper.getShowLimit("interstitialAdMob").getImpression());
    }

    @Test
    public void failedLoadUnknownBlockAndEmptyIdAreNotReady() throws Exception {
        // An empty normal thirdBlockId gives a load that is expected to fail, while "unknown" and
        // "" are block ids absent from the config.
        ValretixInterstitialAd ad = start(admobConfig("b1", "0", 1, "-", ""));
        assertFalse(ad.isReady("b1"));
        assertFalse(ad.isReady("unknown"));
        assertFalse(ad.isReady(""));
        java.util.List<String> reports = ads.reports("interstitial");
        assertTrue(reports.contains("1702:b1"));
        assertTrue(reports.contains("1701:"));
        assertFalse("an unknown block returns false without a report", reports.toString().contains("unknown"));
    }

    @Test
    public void aBlockPlatformWithoutAppInfoIsNotPreloaded() throws Exception {
        // Renaming the app info's platform leaves the block's entries with no matching app info,
        // so nothing is preloaded.
        ValretixInterstitialAd ad = start(admobConfig("b1", "0", 1, "admob-p", "admob-n")
                .replace("\"thirdPartyName\":\"AdMob\",\"thirdPartyAppkey\"", "\"thirdPartyName\":\"Other\",\"thirdPartyAppkey\""));
        assertFalse(ad.isReady("b1"));
    }

    @Test
    public void noNetworkIsNotReady() throws Exception {
        ValretixInterstitialAd ad = start(admobConfig("inter_main", "0", 1, "-", "admob-inter-1"));
        ConnectivityManager cm = (ConnectivityManager) ads.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network in the shadow makes isReady false and reported, even though
        // the ad had loaded.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ad.isReady("inter_main"));
        assertTrue(ads.reports("interstitial").contains("1703:inter_main"));
    }

    @Test
    public void connectivityBackSyncsTheMissedConfigThroughTheForwardingClass() throws Exception {
        config(folder.getRoot(), "interstitial", admobConfig("inter_main", "0", 1, "-", "admob-inter-1"));
        ads.start(folder.getRoot());
        String url = ValretixAdsConfig.SERVER_URL;
        // While the first unit is built, the server URL points at an address other than the
        // server's, so its sync does not reach the config; the URL is restored only after the
        // forwarding unit is built.
        ValretixAdsConfig.SERVER_URL = "http://127.0.0.1:1";
        ValretixInterstitialAd ad = new ValretixInterstitialAd(ads.activity);
        settle();
        ValretixInterstitialAd2 forwarding = new ValretixInterstitialAd2(ads.activity);
        ValretixAdsConfig.SERVER_URL = url;
        assertFalse(forwarding.isReady("inter_main"));

        // A connectivity message to the forwarding unit syncs again, and afterwards the first unit
        // is ready as well, so both act on the same config and ad state.
        forwarding.onMessageReceived(ConnectivityManager.CONNECTIVITY_ACTION);
        settle();
        assertTrue(forwarding.isReady("inter_main"));
        assertTrue(ad.isReady("inter_main"));
    }
}
