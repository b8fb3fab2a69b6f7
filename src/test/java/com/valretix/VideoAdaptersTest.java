package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valretix.common.utils.ThreadPoolExecutorManager;
import com.valretix.factory.VideoFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.LoopbackServer;

/**
 * Each rewarded-video adapter, picked by a config that names only its platform, through
 * ValretixVideoAd and VideoFactory: ready, shown through its SDK stand-in, present and dismissed on
 * the game's listener, and its reports on the ad server.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class VideoAdaptersTest {

    /** Each platform on wifi plays to the end; AliyunVideo plays only on wifi, so off it the game hears ERROR. */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0} {2}")
    public static Collection<Object[]> platforms() {
        List<Object[]> platforms = new ArrayList<>();
        for (String name : new String[]{"Adcolony", "Aliyun", "Applovin", "CentrixLink", "Chartboost", "Domob",
                "Supersonic", "Kingsoft", "LenovoAd", "Tapjoy", "Yezi", "Youlan", "Yumi"}) {
            platforms.add(new Object[]{name, ConnectivityManager.TYPE_WIFI, ValretixAds.FinishState.COMPLETED});
        }
        platforms.add(new Object[]{"Aliyun", ConnectivityManager.TYPE_MOBILE, ValretixAds.FinishState.ERROR});
        return platforms;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String platform;
    private final int networkType;
    private final ValretixAds.FinishState outcome;
    private final List<String> heard = new ArrayList<>();
    private AdsTestSupport ads;

    public VideoAdaptersTest(String platform, int networkType, ValretixAds.FinishState outcome) {
        this.platform = platform;
        this.networkType = networkType;
        this.outcome = outcome;
    }

    @Test
    public void preloadsShowsAndReports() throws Exception {
        AdsTestSupport.config(folder.getRoot(), "video", String.format("{\"globalConfig\": {\"lifeCycle\": 1800000, \"supportNetworkType\": 1},"
                + "\"appBlockIdList\": [{\"ourBlockId\": \"video_main\", \"showLimit\": \"0\", \"rate\": 1}],"
                + "\"thirdPartyAppInfo\": [{\"thirdPartyName\": \"%1$s\", \"thirdPartyAppkey\": \"key-%1$s\", \"thirdPartyAppsecret\": \"secret-%1$s\"}],"
                + "\"thirdBlockList\": [{\"blockId\": \"video_main\", \"prioritConfig\": [],"
                + "\"configs\": [{\"thirdPartyName\": \"%1$s\", \"thirdBlockId\": \"zone-%1$s\", \"showNumber\": 0, \"rate\": 1}]}]}",
                platform));
        ads = new AdsTestSupport().start(folder.getRoot());
        ConnectivityManager cm = (ConnectivityManager) ads.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
        ValretixVideoAd video = new ValretixVideoAd(ads.activity, new IValretixAdsListener() {
            @Override
            public void onAdsReady(String blockId) {
            }

            @Override
            public void onAdsPresent(String blockId) {
                heard.add("present " + blockId);
            }

            @Override
            public void onAdsClick(String blockId) {
                heard.add("click " + blockId);
            }

            @Override
            public void onAdsDismissed(String blockId, ValretixAds.FinishState finishState) {
                heard.add("dismissed " + blockId + " " + finishState);
            }

            @Override
            public void onAdsFailure(String blockId, ValretixAdsError error, String msg) {
                heard.add("failure " + blockId + " " + error);
            }
        });
        AdsTestSupport.settle();
        video.isReady("video_main");
        AdsTestSupport.settle();

        assertTrue(video.isReady("video_main"));
        assertTrue(VideoFactory.getInstance().getCacheReady(platform));
        video.show(ads.activity, "video_main");
        ThreadPoolExecutorManager.getInstance().getVideoExecutor().submit(() -> { }).get(); // TapjoyVideo shows from there
        AdsTestSupport.settle();
        // The static lifecycle casts each created adapter by the name the factory made it under.
        ValretixAds.onResume();
        ValretixAds.onPause();
        ValretixAds.onDestroy();

        if (outcome == ValretixAds.FinishState.COMPLETED) {
            assertEquals(Arrays.asList("present video_main", "dismissed video_main COMPLETED"), heard);
            assertTrue(reports().containsAll(Arrays.asList("04", "14", "05", "08")));
        } else {
            assertEquals(Arrays.asList("dismissed video_main " + outcome), heard);
            assertFalse(reports().contains("05"));
        }
    }

    /** The event types of the reports this platform sent to the ad server. */
    private Set<String> reports() throws Exception {
        AdsTestSupport.settle();
        Set<String> events = new HashSet<>();
        for (LoopbackServer.Request request : ads.server.requests()) {
            if (request.path.equals("/report")) {
                JSONObject report = new JSONObject(request.body);
                if (platform.equals(report.getString("dspId"))) {
                    events.add(report.getString("eventType"));
                }
            }
        }
        return events;
    }

    @After
    public void stop() {
        if (ads != null) {
            ads.stop();
        }
    }
}
