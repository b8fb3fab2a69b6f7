/*
 * Serves a temporary copy of stubs/www through a loopback server and runs a series of splashes.
 * Each splash is built, resumed and given 12 s of looper time, then paused, stopped and destroyed.
 * Between runs, play rewrites the served splash.json so that its first block's weighted list keeps
 * a single network, then runs once on the stored config and once on the synced one. splash()
 * prints the listener calls, the chosen platform and, through seenRequests, only the server
 * requests made since the previous run. A last run ages the stored timestamp.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.oppo.mobad.api.ad.NativeAd;
import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixSplashAd;
import com.valretix.factory.SplashFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.LoopbackServer;

/**
 * Plays the game's part for splash ads: the splash config stubs/www/config/splash.json, served by
 * the ad server stand-in, picks among the CentrixLink, Xiaomi, Oppo and Oppo_YS stand-ins. Prints
 * every listener call, what the window holds on present, and the requests of each step.
 * Run: mvn -q test -Dtest=SplashExample
 */
@RunWith(RobolectricTestRunner.class)
public class SplashExample {
    private Activity activity;
    /**
     * The activity's content view. Each splash draws into it, and it is emptied after each run.
     */
    private FrameLayout window;
    private LoopbackServer server;
    /**
     * Count of server requests already printed. splash() prints from this index onward and then
     * moves it to the end of the list.
     */
    private int seenRequests;

    @Test
    public void play() throws Exception {
        // The served folder is a copy, so the config can be changed below without touching stubs/www.
        File www = Files.createTempDirectory("www").toFile();
        copy(new File("stubs/www"), www);
        server = new LoopbackServer(www);
        ValretixAdsConfig.SERVER_URL = server.start();
        NativeAd.iconUrl = ValretixAdsConfig.SERVER_URL + "/splash/icon.png";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        window = new FrameLayout(activity);
        activity.setContentView(window);
        ValretixAds.init(activity.getApplicationContext(), "demo-app-key");

        System.out.println("== fresh install: no stored config, so it fails and syncs");
        splash();
        System.out.println("== stored config: a platform picked by the weights in splash.json");
        splash();

        File configFile = new File(www, "config/splash.json");
        String config = new String(Files.readAllBytes(configFile.toPath()), "UTF-8");
        for (String name : new String[]{"CentrixLink", "Xiaomi", "Oppo", "Oppo_YS"}) {
            // Parsed again from the original text for every name, so each pass starts from the
            // full list and not from the previous pass's filtered one.
            JSONObject only = new JSONObject(config);
            JSONObject block = only.getJSONArray("thirdBlockList").getJSONObject(0);
            JSONArray configs = block.getJSONArray("configs");
            // Walks backwards so that removing index i does not shift the entries still to be
            // checked. For four entries with the match at index 2, it removes 3, keeps 2, then
            // removes 1 and 0, leaving one entry.
            for (int i = configs.length() - 1; i >= 0; i--) {
                if (!name.equals(configs.getJSONObject(i).getString("thirdPartyName"))) {
                    configs.remove(i);
                }
            }
            // Only the served file changes here. The indent of 2 just formats the JSON.
            Files.write(configFile.toPath(), only.toString(2).getBytes("UTF-8"));
            System.out.println("== server config now has only " + name + "; the next splash still uses the stored one and syncs");
            splash();
            // Oppo_YS gets one extra run before the run under the synced heading, because the
            // first run after the sync finds it not yet loaded.
            if (name.equals("Oppo_YS")) {
                System.out.println("== Oppo_YS loads in preload, so the first splash finds it not ready; it loads meanwhile");
                splash();
            }
            System.out.println("== " + name + " from the synced config");
            splash();
        }

        System.out.println("== a stored config past its lifeCycle (set 2 hours back): fails with the timeout and syncs");
        // 2 × 3600 × 1000 = 7,200,000 ms, which is two hours before now. commit writes
        // synchronously, so the value is in place before the next splash starts.
        activity.getSharedPreferences("ValretixAds", 0).edit()
                .putLong("lastUpdateTimestamp", System.currentTimeMillis() - 2 * 3600 * 1000L).commit();
        splash();
        server.stop();
    }

    /** One splash as the game runs it: built in onCreate, then the activity's lifecycle forwarded. */
    private void splash() throws Exception {
        // Built with the content view and block splash_main, as in a game's onCreate. onResume is
        // the only start-side lifecycle call forwarded.
        ValretixSplashAd ad = new ValretixSplashAd(activity, window, "splash_main", new IValretixAdsListener() {
            @Override
            public void onAdsReady(String blockId) {
                System.out.println("  listener: onAdsReady " + blockId);
            }

            @Override
            public void onAdsPresent(String blockId) {
                System.out.println("  listener: onAdsPresent " + blockId + ", window holds " + describe(window));
                WebView template = find(window);
                if (template != null) {
                    System.out.println("  the player taps the ad in the HTML template");
                    shadowOf(template).getWebViewClient().shouldOverrideUrlLoading(template, "valretix://click");
                }
            }

            @Override
            public void onAdsClick(String blockId) {
                System.out.println("  listener: onAdsClick " + blockId);
            }

            @Override
            public void onAdsDismissed(String blockId, ValretixAds.FinishState finishState) {
                System.out.println("  listener: onAdsDismissed " + blockId + " " + finishState);
            }

            @Override
            public void onAdsFailure(String blockId, ValretixAdsError error, String msg) {
                System.out.println("  listener: onAdsFailure " + blockId + " " + error + " " + msg);
            }
        });
        ad.onResume();
        settle();
        // Read after settle, once a platform has been picked. A null or empty name prints "none",
        // and only otherwise is SplashFactory asked for the platform.
        String name = ad.getPlatformName();
        System.out.println("  platform: " + name + "; lifecycle calls go to "
                + (name == null || name.isEmpty() ? "none" : SplashFactory.getPlatform(name).getClass().getSimpleName()));
        ad.onPause();
        ad.onStop();
        ad.onDestroy();
        // Clears what the finished splash left behind, so the next run's describe shows only that
        // run's views.
        window.removeAllViews();
        List<LoopbackServer.Request> requests = server.requests();
        StringBuilder got = new StringBuilder("  server got:");
        for (LoopbackServer.Request request : requests.subList(seenRequests, requests.size())) {
            // Report bodies are parsed as JSON and printed as their eventType, with dspId in
            // brackets when that string is not empty. Any other path is printed as GET followed by
            // the path.
            if (request.path.equals("/report")) {
                JSONObject report = new JSONObject(request.body);
                got.append(" report ").append(report.getString("eventType"))
                        .append(report.getString("dspId").isEmpty() ? "" : "(" + report.getString("dspId") + ")");
            } else {
                got.append(" GET ").append(request.path);
            }
        }
        System.out.println(got);
        seenRequests = requests.size();
    }

    private static String describe(View view) {
        // Renders a view tree as text. For example, a FrameLayout holding a WebView and an
        // ImageView gives "FrameLayout [WebView, ImageView]", and a group with no children gives
        // just its name. WebView is itself a ViewGroup, so it is excluded to keep its inner views
        // out.
        String text = view.getClass().getSimpleName();
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The first child opens the bracket and the last child closes it, so a single
                // child gets both.
                text += (i == 0 ? " [" : ", ") + describe(group.getChildAt(i)) + (i == group.getChildCount() - 1 ? "]" : "");
            }
        }
        return text;
    }

    private static WebView find(View view) {
        // Depth-first search that returns the first WebView in child order, or null if there is
        // none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test comes first in the condition, so a plain view never reaches the
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets requests and downloads finish while 12 seconds pass on the main looper. */
    private static void settle() throws InterruptedException {
        // 48 rounds of 250 ms make 12,000 ms of looper time, while the 25 ms sleeps give
        // background threads about 1.2 s of real time.
        for (int i = 0; i < 48; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private static void copy(File from, File to) throws Exception {
        // listFiles returns null for a path that is not a readable directory, which would throw
        // here, so stubs/www must exist relative to the working directory.
        for (File file : from.listFiles()) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                target.mkdirs();
                copy(file, target);
            } else {
                // Files.copy without options throws if the target already exists. The new
                // temporary folder starts empty, so nothing collides.
                Files.copy(file.toPath(), target.toPath());
            }
        }
    }
}
