/*
 * Robolectric tests of ValretixVideoAd over a config that names only AdMob, served through
 * AdsTestSupport. start() serves the config, starts the SDK, builds the unit and settles so the
 * sync and preload finish; each test then shows and checks the listener calls, show-limit counts
 * and report codes on the server. The listener turns each callback into one string in calls, which
 * tests clear before the step they assert on.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rewarded video through the AdMob adapter, as the game's listener sees it. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    /**
     * A fresh root per test for the served video config.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final AdsTestSupport ads = new AdsTestSupport();
    private final List<String> calls = new ArrayList<>();

    /**
     * Every callback becomes one string with its block id, so assertions compare whole sequences.
     */
    private final IValretixAdsListener listener = new IValretixAdsListener() {
        @Override
        public void onAdsReady(String blockId) {
            calls.add("ready " + blockId);
        }

        @Override
        public void onAdsPresent(String blockId) {
            calls.add("present " + blockId);
        }

        @Override
        public void onAdsClick(String blockId) {
            calls.add("click " + blockId);
        }

        @Override
        public void onAdsDismissed(String blockId, ValretixAds.FinishState finishState) {
            calls.add("dismissed " + blockId + " " + finishState);
        }

        @Override
        public void onAdsFailure(String blockId, ValretixAdsError error, String msg) {
            calls.add("failure " + blockId + " " + error + " " + msg);
        }
    };

    @After
    public void tearDown() {
        ads.stop();
    }

    /** The video_main block as the shipped config has it, with AdMob alone. */
    private static final String VIDEO_MAIN = admobConfig("video_main", "1", 1, "admob-video-1", "admob-video-1");

    /**
     * The config must be in place before ads.start, and the unit built after it; settle lets its
     * sync and preload run.
     */
    private ValretixVideoAd start(String json) throws Exception {
        config(folder.getRoot(), "video", json);
        ads.start(folder.getRoot());
        ValretixVideoAd ad = new ValretixVideoAd(ads.activity, listener);
        settle();
        return ad;
    }

    @Test
    public void syncsPreloadsPresentsAndCompletesWithTheReward() throws Exception {
        ValretixVideoAd ad = start(VIDEO_MAIN);
        assertTrue(ad.isReady("video_main"));
        calls.clear();
        ad.show(ads.activity, "video_main");
        settle();

        // After the dismissal the unit loads again and reports ready.
        assertEquals(Arrays.asList("present video_main", "dismissed video_main COMPLETED", "ready video_main"), calls);
        assertEquals(1, ShowLimitHelper.getShowLimit("video_main").getImpression());
        // The show counts against both the block's limit and the separate "videoAdMobpriorit"
        // limit.
        assertEquals(1, ShowLimitHelper.getShowLimit("videoAdMobpriorit").getImpression());
        List<String> reports = ads.reports("video");
        assertTrue(reports.containsAll(Arrays.asList("15:", "02:", "1700:video_main", "14:video_main", "05:video_main",
                "07:video_main", "08:video_main")));
        // One sync at start and one when the video began.
        assertEquals("synced again when the video started", 2, ads.configRequests("video"));
    }

    @Test
    public void showPastTheLimitIsDismissedSkipped() throws Exception {
        ValretixVideoAd ad = start(VIDEO_MAIN);
        ad.show(ads.activity, "video_main");
        settle();
        // After one show the unit is not ready, and the next show fails on the show limit.
        assertFalse(ad.isReady("video_main"));
        calls.clear();
        ad.show(ads.activity, "video_main");
        settle();

        assertEquals(Arrays.asList("dismissed video_main SKIPPED", "failure video_main SHOW_ERROR show limit over"), calls);
        assertTrue(ads.reports("video").contains("1704:video_main"));
    }

    @Test
    public void showWithoutNetworkIsDismissedWithError() throws Exception {
        ValretixVideoAd ad = start(VIDEO_MAIN);
        ConnectivityManager cm = (ConnectivityManager) ads.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the show fails synchronously, so the calls are checked without
        // settling.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ad.isReady("video_main"));
        calls.clear();
        ad.show(ads.activity, "video_main");

        assertEquals(Arrays.asList("dismissed video_main ERROR", "failure video_main SHOW_ERROR network error"), calls);
        assertTrue(ads.reports("video").contains("1703:video_main"));
    }

    @Test
    public void failedLoadIsNotReadyAndNothingShows() throws Exception {
        // An ad unit of "-" and an empty one make the load fail, so nothing presents.
        ValretixVideoAd ad = start(admobConfig("v1", "0", 1, "-", ""));
        assertFalse(ad.isReady("v1"));
        calls.clear();
        ad.show(ads.activity, "v1");
        settle();

        assertFalse(calls.toString().contains("present") || calls.toString().contains("dismissed"));
        assertTrue(ads.reports("video").contains("1702:v1"));
    }

    @Test
    public void aConfigWithoutAppInfoPreloadsNothing() throws Exception {
        // The lazy .*? stops at the first ], so only the app info array is emptied, leaving the
        // rest of the config.
        ValretixVideoAd ad = start(VIDEO_MAIN.replaceFirst("\"thirdPartyAppInfo\":\\[.*?\\]", "\"thirdPartyAppInfo\":[]"));
        assertFalse(ad.isReady("video_main"));
    }

    @Test
    public void forwardingClassReachesTheRegisteredUnitAndConnectivitySyncs() throws Exception {
        config(folder.getRoot(), "video", VIDEO_MAIN);
        ads.start(folder.getRoot());
        String url = ValretixAdsConfig.SERVER_URL;
        // An unreachable port makes the first unit's sync fail.
        ValretixAdsConfig.SERVER_URL = "http://127.0.0.1:1";
        new ValretixVideoAd(ads.activity, listener);
        settle();
        // Built with a null listener; the dismissal asserted below is heard on the first unit's
        // listener.
        ValretixVideoAd2 forwarding = new ValretixVideoAd2(ads.activity, null);
        // Restored before the connectivity message, so the sync it triggers succeeds and preloads
        // the ad.
        ValretixAdsConfig.SERVER_URL = url;
        forwarding.onMessageReceived(ConnectivityManager.CONNECTIVITY_ACTION);
        settle();
        assertTrue(forwarding.isReady("video_main"));
        forwarding.show(ads.activity, "video_main");
        settle();
        assertTrue(calls.contains("dismissed video_main COMPLETED"));
    }
}
