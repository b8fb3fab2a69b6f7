/*
 * Robolectric tests for the developer overlay. One test turns dev mode on and syncs an
 * interstitial config from the local server. It taps the floating button to open the panel and
 * checks that its tabs list SDK info, the served config and the recorded calls, then that onStop
 * removes the button and onStart adds it back. A second test sets the process importance to check
 * the overlay opens only in the foreground, and a third checks which SDKs the platform checker
 * lists once their activity components are registered.
 */
package com.valretix;

import static com.valretix.AdsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.adutil.utils.PlatformChecker;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;

/**
 * Dev mode records the unit's calls and opens the AcceptanceTools overlay after a sync; the
 * lifecycle hides and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class DevModeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final AdsTestSupport ads = new AdsTestSupport();

    @After
    public void tearDown() {
        // DEV_MODE is a static field and AcceptanceTools a singleton, so both are reset here or
        // the next test would start with the overlay state of this one.
        ValretixAdsConfig.DEV_MODE = false;
        AcceptanceTools.getInstance().onDestroy();
        // The foreground and platform-check tests never call start, so server stays null there.
        if (ads.server != null) {
            ads.stop();
        }
    }

    private static List<View> windows(Activity activity) {
        // Views added through the activity's window manager are read back from its Robolectric
        // shadow; the last one in the list is the newest window.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** Taps the panel's tab with this text and gives the rows it then lists, joined by lines. */
    private static String tab(ViewGroup panel, String text) throws Exception {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            // contentEquals is used because getText returns a CharSequence; a label that matches
            // no button leaves the result empty.
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                child.performClick();
                // A tab tap may start work, so settle runs before its list is read.
                settle();
                // The list is found by view id 400, the id the test expects the panel's list to
                // carry; each adapter item's toString becomes one line.
                ListView list = panel.findViewById(400);
                for (int row = 0; row < list.getAdapter().getCount(); row++) {
                    rows.append(list.getAdapter().getItem(row)).append('\n');
                }
            }
        }
        return rows.toString();
    }

    @Test
    public void unitInDevModeOpensTheOverlayAfterTheSyncAndListsInfoConfigAndCalls() throws Exception {
        // Dev mode must be on before start so init and the unit's constructor are recorded as
        // calls.
        ValretixAdsConfig.DEV_MODE = true;
        AdsTestSupport.config(folder.getRoot(), "interstitial",
                AdsTestSupport.admobConfig("inter_main", "0", 1, "-", "admob-i"));
        ads.start(folder.getRoot());
        ValretixInterstitialAd ad = new ValretixInterstitialAd(ads.activity);
        // System.err is captured around onStart to check that a start before the overlay exists
        // prints nothing, then restored so later output is not lost.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        ValretixAds.onStart();
        System.setErr(err);
        assertEquals("a start before the overlay exists does nothing", "", printed.toString());
        settle();
        // After settle the overlay is expected to be up; this isReady call is what the calls tab
        // should later list.
        ad.isReady("inter_main");

        // The newest window is taken as the floating button.
        View button = windows(ads.activity).get(windows(ads.activity).size() - 1);
        assertTrue(button instanceof LinearLayout);
        // Two taps check that opening twice still leaves a single RelativeLayout panel window.
        button.performClick();
        button.performClick();
        settle();
        ViewGroup panel = (ViewGroup) windows(ads.activity).get(windows(ads.activity).size() - 1);
        assertEquals("a second tap leaves one panel", 1,
                windows(ads.activity).stream().filter(view -> view instanceof RelativeLayout).count());
        // The close icon is expected as the panel's last child, with a drawable loaded from
        // close.png in the assets.
        ImageView close = (ImageView) panel.getChildAt(panel.getChildCount() - 1);
        assertNotNull("close.png from the assets", close.getDrawable());

        String base = tab(panel, "基础信息");
        assertTrue(base, base.contains("SDKVersion：3.7.0\n") && base.contains("Appkey：test-app-key\n"));
        // Tab labels are matched exactly as the panel shows them; the config tab should show the
        // served JSON with its block id.
        assertTrue(tab(panel, "配置下发").contains("\"ourBlockId\":\"inter_main\""));
        String calls = tab(panel, "接口调用");
        assertTrue(calls, calls.contains(" ValretixInterstitialAd 初始化") && calls.contains("isReady: inter_main"));
        // Records a call from a thread other than main, then lays the list out; the test only
        // passes if neither step throws.
        Thread worker = new Thread(() -> AcceptanceTools.getInstance().setInterfaceInfo("a record from a worker"));
        worker.start();
        worker.join();
        panel.findViewById(400).layout(0, 0, 100, 100);

        // onStop removes the button window, and onStart adds back the same view instance.
        ValretixAds.onStop();
        assertFalse(windows(ads.activity).contains(button));
        ValretixAds.onStart();
        assertTrue(windows(ads.activity).contains(button));
    }

    @Test
    public void overlayOpensOnlyWhileTheAppIsInTheForeground() throws Exception {
        // No SDK init here: open is called directly on the overlay singleton.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        String pkg = activity.getPackageName();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[]{pkg});
        // With the only running process marked cached, open adds no window; raising it to
        // foreground makes the same call add exactly one.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        int before = windows(activity).size();
        AcceptanceTools.getInstance().open(activity);
        assertEquals(before, windows(activity).size());

        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        AcceptanceTools.getInstance().open(activity);
        assertEquals(before + 1, windows(activity).size());
    }

    @Test
    public void platformCheckListsOnlySdksWhoseClassComponentsAndAssetsAreAllPresent() {
        Context context = RuntimeEnvironment.getApplication();
        // With no ad SDK components registered, every ad type line is empty.
        assertTrue(PlatformChecker.checkPlatform(context).contains("\nInterstitial：\nVideo：\nSplash：\nNative：\n"));

        // AdMob: stand-in class and component. Centrixlink: class and component, but not its asset.
        // Unity: components, but no class.
        for (String activity : new String[]{"com.google.android.gms.ads.AdActivity",
                "com.centrixlink.SDK.FullScreenADActivity",
                "com.unity3d.ads.adunit.AdUnitActivity", "com.unity3d.ads.adunit.AdUnitSoftwareActivity"}) {
            // Registering activity components in the shadow package manager is what changes the
            // checker's result; per the comment above, only the SDK with class, component and
            // asset all present is listed, under Interstitial and Video.
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName(context, activity));
        }
        assertTrue(PlatformChecker.checkPlatform(context)
                .contains("\nInterstitial：AdMob_11.0.4, \nVideo：AdMob_11.0.4, \nSplash：\nNative：\n"));
    }
}
