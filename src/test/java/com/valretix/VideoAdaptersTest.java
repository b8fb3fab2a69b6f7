package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valretix.common.utils.ThreadPoolExecutorManager;
import com.tapjoy.TJPlacementListener;
import com.valretix.factory.VideoFactory;
import com.valretix.platform.video.AdcolonyVideo;
import com.valretix.platform.video.ChartboostVideo;
import com.valretix.platform.video.TapjoyVideo;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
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
        ValretixVideoAd video = start();
        showWhenReady(video);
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

    /** A shown video is used up: the adapter loads and plays another, also after the lifecycle's onDestroy. */
    @Test
    public void playsAgainAfterCloseAndDestroy() throws Exception {
        ValretixVideoAd video = start();
        showWhenReady(video);
        List<String> once = new ArrayList<>(heard);
        showWhenReady(video);
        ValretixAds.onDestroy();
        showWhenReady(video);

        List<String> thrice = new ArrayList<>(once);
        thrice.addAll(once);
        thrice.addAll(once);
        assertEquals(thrice, heard);
    }

    /**
     * After a first play, the SDK reports how the user ends the next: closed before the end
     * (Tapjoy, Yumi) the game hears SKIPPED, closed after a completed play (Kingsoft, Yezi)
     * COMPLETED. The other stand-ins only play to the end.
     */
    @Test
    public void rewardsOnlyAVideoPlayedToTheEnd() throws Exception {
        if (!Arrays.asList("Kingsoft", "Tapjoy", "Yezi", "Yumi").contains(platform)) {
            return;
        }
        showWhenReady(start());
        heard.clear();
        Object adapter = VideoFactory.getInstance().getPlatform(platform);
        if (platform.equals("Tapjoy")) {
            TJPlacementListener sdk = (TJPlacementListener) field(field(adapter, "directPlayPlacement"), "listener");
            sdk.onContentShow(null);
            sdk.onContentDismiss(null);
        } else if (platform.equals("Yumi")) {
            IYumiMediaListener sdk = (IYumiMediaListener) field(adapter, "mYumiMediaListenerImpl");
            sdk.onMediaExposure();
            sdk.onMediaClosed();
        } else if (platform.equals("Kingsoft")) {
            com.ks.client.ads.AdEventListener sdk = (com.ks.client.ads.AdEventListener) field(adapter, "mListener");
            sdk.onVideoCompletion(true);
            sdk.onVideoClose(0);
        } else {
            com.afk.client.ads.AdEventListener sdk = (com.afk.client.ads.AdEventListener) field(adapter, "mListener");
            sdk.onVideoCompletion(true);
            sdk.onVideoClose(0);
        }
        boolean watched = platform.equals("Kingsoft") || platform.equals("Yezi");
        assertEquals("dismissed video_main " + (watched ? "COMPLETED" : "SKIPPED"), heard.get(heard.size() - 1));
    }

    /** Serves a config naming only this platform, starts the SDK on the network type and builds the video unit. */
    private ValretixVideoAd start() throws Exception {
        AdsTestSupport.config(folder.getRoot(), "video", String.format("{\"globalConfig\": {\"lifeCycle\": 1800000, \"supportNetworkType\": 1},"
                + "\"appBlockIdList\": [{\"ourBlockId\": \"video_main\", \"showLimit\": \"0\", \"rate\": 1}],"
                + "\"thirdPartyAppInfo\": [{\"thirdPartyName\": \"%1$s\", \"thirdPartyAppkey\": \"key-%1$s\", \"thirdPartyAppsecret\": \"secret-%1$s\"}],"
                + "\"thirdBlockList\": [{\"blockId\": \"video_main\", \"prioritConfig\": [],"
                + "\"configs\": [{\"thirdPartyName\": \"%1$s\", \"thirdBlockId\": \"zone-%1$s\", \"showNumber\": 0, \"rate\": 1}]}]}",
                platform));
        ads = new AdsTestSupport().start(folder.getRoot());
        // These adapters keep their status in a static field, which a fresh factory's adapter would inherit.
        AdcolonyVideo.statusCode = ChartboostVideo.statusCode = TapjoyVideo.statusCode = 0;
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
        return video;
    }

    /** Asks isReady until the preload it starts has settled, then shows. */
    private void showWhenReady(ValretixVideoAd video) throws Exception {
        video.isReady("video_main");
        AdsTestSupport.settle();
        assertTrue(video.isReady("video_main"));
        assertTrue(VideoFactory.getInstance().getCacheReady(platform));
        video.show(ads.activity, "video_main");
        ThreadPoolExecutorManager.getInstance().getVideoExecutor().submit(() -> { }).get(); // TapjoyVideo shows from there
        AdsTestSupport.settle();
    }

    /** A private field of an adapter or of an SDK stand-in's object, such as the listener an adapter gave its SDK. */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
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
