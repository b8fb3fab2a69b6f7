package com.valretix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.valretix.ValretixAds;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.PrefUtil;
import com.valretix.factory.VideoFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.properties.ClientProperties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The rules the jobs rest on: init, weighted choice, priority order, daily show limits. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    /** A loaded video adapter, put into the factory under a made-up name. */
    static class ReadyVideo extends BaseVideoPlatform {
        /**
         * Returns the same fixed code on every call, so every injected adapter reports one status
         * whether or not preload or show has run.
         */
        public int getStatusCode() {
            return 2;
        }

        /**
         * Empty, because the tests only select platforms and never load or display anything.
         */
        public void preload(Activity a, String k, String b, String s, VideoEventListener l) {
        }

        public void show(Activity a, String b, String o) {
        }

        public String getPlatformName() {
            return "Ready";
        }

        public String[] requiredPermission() {
            return new String[0];
        }
    }

    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own manager,
     * which setUp then fills.
     */
    private final VideoConfigManager manager = new VideoConfigManager();

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        ValretixAds.init(RuntimeEnvironment.getApplication(), "rules-key");
        // The map held by the factory singleton is changed in place, not copied, so A, B, P1 and
        // P2 are present in the factory's own map from here on.
        Field field = VideoFactory.class.getDeclaredField("mPlatforms");
        field.setAccessible(true);
        Map<String, BaseVideoPlatform> platforms = (Map<String, BaseVideoPlatform>) field.get(VideoFactory.getInstance());
        for (String name : new String[]{"A", "B", "P1", "P2"}) {
            platforms.put(name, new ReadyVideo());
        }
        Map<String, Object> data = HttpHelper.parseMediationConfig(new JSONObject("{"
                + "\"appBlockIdList\":[{\"ourBlockId\":\"b\",\"showLimit\":\"0\",\"rate\":1}],"
                + "\"thirdPartyAppInfo\":[{\"thirdPartyName\":\"A\"},{\"thirdPartyName\":\"B\"}],"
                + "\"thirdBlockList\":[{\"blockId\":\"b\","
                + "\"prioritConfig\":[{\"thirdPartyName\":\"P1\",\"index\":2},{\"thirdPartyName\":\"P2\",\"index\":1,\"showNumber\":1}],"
                + "\"configs\":[{\"thirdPartyName\":\"A\",\"rate\":0.2},{\"thirdPartyName\":\"B\",\"rate\":0.6}]}]}"));
        // Each list is taken from the parsed map by its JSON key. The casts are unchecked, so a
        // type mismatch would only surface when an element is used.
        manager.setAppBlockInfos((List<AppBlockInfo>) data.get("appBlockIdList"));
        manager.setThirdPartyAppInfos((List<ThirdPartyAppInfo>) data.get("thirdPartyAppInfo"));
        manager.setThirdPartyBlockInfos((List<ThirdPartyBlockInfo>) data.get("thirdBlockList"));
    }

    @Test
    public void initHandsOnTheKeyAndContextAndOpensTheSdkPreferences() {
        // These values come from the init call in setUp, so this test makes no init call of its
        // own.
        assertTrue(ValretixAds.isInit());
        assertEquals("rules-key", ClientProperties.getAppKey());
        assertEquals(RuntimeEnvironment.getApplication(), ClientProperties.getApplicationContext());
        // Writes through PrefUtil and then reads the same key back through the plain Android API,
        // which checks that PrefUtil uses the private "ValretixAds" preferences file.
        PrefUtil.putString("interstitial_global_config", "{}");
        assertEquals("{}", RuntimeEnvironment.getApplication().getSharedPreferences("ValretixAds", Context.MODE_PRIVATE)
                .getString("interstitial_global_config", ""));
    }

    @Test
    public void weightsNeedNotSumToOne() {
        int a = 0;
        for (int i = 0; i < 2000; i++) {
            // Weights 0.2 and 0.6 add up to 0.8, so A's share is 0.2 / 0.8 = 0.25 and about 500 of
            // 2000 draws are expected. The binomial spread is about 19 draws, so the window of 380
            // to 620 is more than six standard deviations wide on each side.
            a += "A".equals(manager.choseLuckyPlatformNew("b").getThirdPartyName()) ? 1 : 0;
        }
        assertTrue("A has a quarter of the weight, drawn " + a + " of 2000", a > 380 && a < 620);
    }

    @Test
    public void lowestIndexWinsUntilItsShowNumberIsUsedUp() {
        List<ThirdPartyBlockInfo.PrioritBlockConfig> configs = manager.getThirdPartyBlockInfos().get("b").getPrioritConfig();
        // P2 has the lower index (1, against P1's 2), so it is picked while it still has shows
        // left.
        assertEquals("P2", manager.chosePrioritBlockConfig(configs).getThirdPartyName());
        // Records one show under the key "videoP2priorit", which the test expects the chooser to
        // check. With P2's showNumber of 1, that single show uses up its allowance, so the next
        // pick must fall to P1.
        ShowLimitHelper.updateShowLimit("videoP2priorit");
        assertEquals("P1", manager.chosePrioritBlockConfig(configs).getThirdPartyName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void interstitialNotReadyListsHoldEachBlockOnce() throws Exception {
        // Both blocks reuse the same priority entry and normal entry for platform X, and the lists
        // must hold one entry per block: two blocks give 2 and 2.
        String block = "\"prioritConfig\":[{\"thirdPartyName\":\"X\"}],\"configs\":[{\"thirdPartyName\":\"X\"}]}";
        InterstitialConfigManager inter = new InterstitialConfigManager();
        inter.setThirdPartyBlockInfos((List<ThirdPartyBlockInfo>) HttpHelper.parseMediationConfig(new JSONObject(
                "{\"thirdBlockList\":[{\"blockId\":\"b1\"," + block + ",{\"blockId\":\"b2\"," + block + "]}")).get("thirdBlockList"));
        assertEquals(2, inter.getNotReadyPriorit().size());
        assertEquals(2, inter.getNotReadyNormal().size());
    }

    @Test
    public void showLimitCountsPerKeyAndStartsAgainOnANewDay() {
        ShowLimitHelper.updateShowLimit("b");
        ShowLimitHelper.updateShowLimit("b");
        // Two updates followed by a sync must leave 2 impressions under "b". "videoB" is a
        // separate key with no updates, so it reads 0.
        ShowLimitHelper.syncShowLimit("b");
        assertEquals(2, ShowLimitHelper.getShowLimit("b").getImpression());
        assertEquals(0, ShowLimitHelper.getShowLimit("videoB").getImpression());

        // Stores a record for "b" under the "showlimit_" prefix with 5 impressions and a date on a
        // past day. Syncing must treat that date as over and reset the count to 0.
        PrefUtil.putString("showlimit_b", "{\"impression\":5,\"date\":\"20000101\"}");
        ShowLimitHelper.syncShowLimit("b");
        assertEquals(0, ShowLimitHelper.getShowLimit("b").getImpression());
    }
}
