/*
 * Runs the game-side ad plugin GWADSDK_valretix against the loopback server. One plugin,
 * configured with priorities of 5, is initialised, started and resumed, then asked for
 * availability and made to show an interstitial and a video. A second plugin, configured with
 * priorities of 1, gets init and the same show calls. All output comes from the printing listeners
 * and the final request list. In dev mode, the overlay panel is opened before the activity pauses,
 * and the window count around onActivityStop is printed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.brineria.gameworks_adsdk.gwadsdk_valretix.GWADSDK_valretix;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.valretix.ValretixAdsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.LoopbackServer;

/**
 * Plays the game's ad manager over the ad template: GWADSDK_valretix gets its settings, initialises,
 * shows an interstitial and a video through showAd, and a plugin with priorities of 1 creates no
 * units. Prints the listener calls and the server's requests. With -DdevMode=true, dev mode is on
 * and the AcceptanceTools panel's text is dumped.
 * Run: mvn -q test -Dtest=TemplateExample [-DdevMode=true]
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateExample {

    @Test
    public void play() throws Exception {
        LoopbackServer server = new LoopbackServer();
        ValretixAdsConfig.SERVER_URL = server.start();
        // Boolean.getBoolean is true only when the system property devMode is set to "true",
        // ignoring case. It is set before the activity and the plugins are created.
        ValretixAdsConfig.DEV_MODE = Boolean.getBoolean("devMode");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The game's merged manifest declares AdMob's activity, so the platform check can list it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
                new ComponentName(activity, "com.google.android.gms.ads.AdActivity"));

        GWADSDK_valretix plugin = new GWADSDK_valretix();
        // The settings are supplied before initComponents is called.
        plugin.setPluginConfig("valretix", settings("5", "5"));
        plugin.setAdListener(new PrintingListener("valretix"));
        plugin.setAdRewardListener(new IGameworksADRewardListener() {
            @Override
            public void onADRewardSuccess(String msg) {
                System.out.println("  valretix reward: onADRewardSuccess " + msg);
            }
        });
        // The priorities printed are those the plugin reports for the keys inst and video.
        System.out.println(plugin.getPluginName() + " " + plugin.getVersionCode() + ": priority inst="
                + plugin.getPriority("inst") + " video=" + plugin.getPriority("video"));
        // Init, start and resume are forwarded in the order an activity's own callbacks run, and
        // settle lets the requests they start finish.
        plugin.initComponents(activity);
        plugin.onActivityStart(activity);
        plugin.onActivityResume(activity);
        settle();
        System.out.println("isInstAdAvaliable=" + plugin.isInstAdAvaliable()
                + " isVideoAdAvaliable=" + plugin.isVideoAdAvaliable());
        System.out.println("showAd inst");
        // showAd takes the ad kind as "inst" or "video", the same words used in the settings keys.
        plugin.showAd(activity, "inst");
        settle();
        System.out.println("showAd video");
        plugin.showAd(activity, "video");
        settle();

        // A second plugin with its own listener tag, so its lines read "disabled" instead of
        // "valretix". It gets no reward listener.
        GWADSDK_valretix off = new GWADSDK_valretix();
        off.setPluginConfig("valretix", settings("1", "1"));
        off.setAdListener(new PrintingListener("disabled"));
        off.initComponents(activity);
        settle();
        System.out.println("disabled plugin: isInstAdAvaliable=" + off.isInstAdAvaliable()
                + " isVideoAdAvaliable=" + off.isVideoAdAvaliable());
        // Both kinds are shown anyway, and any result arrives through the "disabled" listener.
        off.showAd(activity, "inst");
        off.showAd(activity, "video");
        settle();

        if (ValretixAdsConfig.DEV_MODE) {
            dumpOverlay(activity);
        }
        plugin.onActivityPause(activity);
        // The count is taken after pause and again after stop, so the change printed comes from
        // onActivityStop alone.
        int windows = windows(activity).size();
        plugin.onActivityStop(activity);
        if (ValretixAdsConfig.DEV_MODE) {
            System.out.println("onActivityStop hides the floating button: windows " + windows + " -> "
                    + windows(activity).size());
        }
        plugin.onActivityDestroy(activity);
        settle();
        System.out.println("ad server requests:");
        for (LoopbackServer.Request request : server.requests()) {
            System.out.println("  " + request);
        }
        server.stop();
    }

    /** Taps the floating button, then each of the panel's tabs, and prints the rows shown. */
    private static void dumpOverlay(Activity activity) throws InterruptedException {
        // The last window is taken as the floating button. After the click and settle, the newest
        // window is taken as the panel.
        List<View> views = windows(activity);
        System.out.println("overlay windows: " + views.size());
        views.get(views.size() - 1).performClick();
        settle();
        ViewGroup panel = (ViewGroup) windows(activity).get(windows(activity).size() - 1);
        // The list is looked up once by the ID 400, before any tab is clicked. Its adapter is
        // fetched again for every row, so an adapter replaced by a tab click is still seen.
        ListView list = panel.findViewById(400);
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Only Button children of the panel are treated as tabs, and other children are
            // skipped.
            if (panel.getChildAt(i) instanceof Button) {
                Button tab = (Button) panel.getChildAt(i);
                tab.performClick();
                settle();
                System.out.println("== panel tab " + tab.getText());
                for (int row = 0; row < list.getAdapter().getCount(); row++) {
                    // Each row's string form is trimmed before printing.
                    System.out.println(String.valueOf(list.getAdapter().getItem(row)).trim());
                }
            }
        }
    }

    private static List<View> windows(Activity activity) {
        // The Robolectric shadow of the window manager returns the views added to it, which is how
        // windows opened outside the activity's content view are found.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private static Map<String, String> settings(String instPriority, String videoPriority) {
        // Every plugin gets the same app key and scene IDs. Only the two priorities differ.
        Map<String, String> settings = new HashMap<>();
        settings.put("appid", "demo-app-key");
        settings.put("inst_scene_id", "inter_main");
        settings.put("video_scene_id", "video_main");
        settings.put("inst_priority", instPriority);
        settings.put("video_priority", videoPriority);
        return settings;
    }

    /**
     * Tags each line with the given name, because both plugins print through this class.
     */
    private static class PrintingListener implements IGameworksADShowListener {
        private final String name;

        PrintingListener(String name) {
            this.name = name;
        }

        @Override
        public void onShowFailed(String code, String reason) {
            System.out.println("  " + name + " show listener: onShowFailed " + code + " " + reason);
        }

        @Override
        public void onShowSuccess(String msg) {
            System.out.println("  " + name + " show listener: onShowSuccess " + msg);
        }

        @Override
        public void onADClick(String msg) {
            System.out.println("  " + name + " show listener: onADClick " + msg);
        }

        @Override
        public void onADClose(String msg) {
            System.out.println("  " + name + " show listener: onADClose " + msg);
        }
    }

    /** Lets the background requests finish and runs what they posted to the main looper. */
    private static void settle() throws InterruptedException {
        // idle runs only the tasks already due on the main looper and does not move its clock, so
        // delayed posts are not forced. 20 rounds of 25 ms give background threads about 0.5 s.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
