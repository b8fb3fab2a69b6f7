/*
 * Robolectric tests of the GWADSDK_valretix plugin as the game's ad manager uses it. Each test
 * writes AdMob-only configs for the interstitial and video scene ids into a temporary folder and
 * starts AdsTestSupport on that folder. It then builds a plugin with chosen priorities, whose
 * show, click, close and reward callbacks append strings to events. settle() runs after each step
 * before asserting, and the support is stopped after every test.
 */
package com.valretix;

import static com.valretix.AdsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brineria.gameworks_adsdk.gwadsdk_valretix.GWADSDK_valretix;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.valretix.properties.ClientProperties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game's ad manager drives the Valretix SDK through the GWADSDK_valretix template. */
@RunWith(RobolectricTestRunner.class)
public class AdTemplateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final AdsTestSupport ads = new AdsTestSupport();
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        ads.stop();
    }

    /** A plugin with the shipped scene ids and these priorities, whose listeners record into events. */
    private GWADSDK_valretix plugin(String instPriority, String videoPriority) {
        GWADSDK_valretix plugin = new GWADSDK_valretix();
        Map<String, String> settings = new HashMap<>();
        settings.put("appid", "template-app-key");
        settings.put("inst_scene_id", "inter_main");
        settings.put("video_scene_id", "video_main");
        settings.put("inst_priority", instPriority);
        settings.put("video_priority", videoPriority);
        // Under the "valretix" name, appid becomes the app key ClientProperties reports, the scene
        // ids pick the config units, and the priorities decide which units are created.
        plugin.setPluginConfig("valretix", settings);
        plugin.setAdListener(new IGameworksADShowListener() {
            @Override
            public void onShowFailed(String code, String reason) {
                // Failures are recorded as "code:reason", e.g. "fail:not ready".
                events.add(code + ":" + reason);
            }

            @Override
            public void onShowSuccess(String msg) {
                events.add("shown:" + msg);
            }

            @Override
            public void onADClick(String msg) {
                events.add("click:" + msg);
            }

            @Override
            public void onADClose(String msg) {
                events.add("close:" + msg);
            }
        });
        plugin.setAdRewardListener(new IGameworksADRewardListener() {
            @Override
            public void onADRewardSuccess(String msg) {
                events.add("reward:" + msg);
            }
        });
        return plugin;
    }

    /** Serves AdMob-only configs for the plugin's scene ids (other adapters keep state in statics). */
    private void start() throws Exception {
        // Each format gets one config that lists only AdMob for its scene id.
        AdsTestSupport.config(folder.getRoot(), "interstitial",
                AdsTestSupport.admobConfig("inter_main", "0", 1, "-", "admob-i"));
        AdsTestSupport.config(folder.getRoot(), "video", AdsTestSupport.admobConfig("video_main", "0", 1, "-", "admob-v"));
        ads.start(folder.getRoot());
    }

    @Test
    public void initialisesWithItsSettingsAndShowsInterstitialAndRewardedVideo() throws Exception {
        start();
        GWADSDK_valretix plugin = plugin("5", "3");
        plugin.initComponents(ads.activity);
        settle();
        assertEquals("template-app-key", ClientProperties.getAppKey());
        // The video priority setting "3" reads back as the int 3.
        assertEquals(3, plugin.getPriority("video"));
        assertTrue(plugin.isInstAdAvaliable());
        assertTrue(plugin.isVideoAdAvaliable());

        plugin.showAd(ads.activity, "inst");
        settle();
        assertTrue(ads.reports("interstitial").contains("14:inter_main"));
        plugin.showAd(ads.activity, "video");
        settle();
        // Only the video show produced events (shown, then close, then reward, each "success");
        // the interstitial show added none.
        assertEquals(Arrays.asList("shown:success", "close:success", "reward:success"), events);
    }

    @Test
    public void prioritiesOfOneOrLessCreateNoUnitsAndShowsFail() throws Exception {
        start();
        // Clearing sInit makes the init check below reflect this plugin alone, not an earlier
        // test.
        AdsTestSupport.set(ValretixAds.class, "sInit", false);
        // Priorities "1" and "0" are both at most one, so no units are created and the SDK is not
        // initialised.
        GWADSDK_valretix plugin = plugin("1", "0");
        plugin.initComponents(ads.activity);
        settle();
        assertFalse(ValretixAds.isInit());
        assertEquals(0, ads.configRequests("interstitial") + ads.configRequests("video"));
        // An ad type the plugin doesn't know, such as banner, reads as priority 0.
        assertEquals(0, plugin.getPriority("banner"));
        assertEquals("an unset priority reads as 1", 1, new GWADSDK_valretix().getPriority("inst"));

        plugin.showAd(ads.activity, "inst");
        plugin.showAd(ads.activity, "video");
        settle();
        // In call order, the interstitial fails as not ready and the video as having no unit.
        assertEquals(Arrays.asList("fail:not ready", "fail:null mValretixVideoAd"), events);
    }

    @Test
    public void unitsWithoutConfigAreNotReady() throws Exception {
        start();
        // Config requests go to local port 1, so no config arrives for the units.
        ValretixAdsConfig.SERVER_URL = "http://127.0.0.1:1";
        // Priority 2 does create both units, so both shows fail as not ready rather than as
        // missing.
        GWADSDK_valretix plugin = plugin("2", "2");
        plugin.initComponents(ads.activity);
        settle();
        assertFalse(plugin.isInstAdAvaliable());
        assertFalse(plugin.isVideoAdAvaliable());

        plugin.showAd(ads.activity, "inst");
        plugin.showAd(ads.activity, "video");
        settle();
        assertEquals(Arrays.asList("fail:not ready", "fail:not ready"), events);
    }
}
