/*
 * Test harness that gives each test a fresh SDK. It starts a local loopback HTTP server and points
 * the SDK's server URL at it. It then clears the SDK's static singletons and maps through
 * reflection, builds a Robolectric activity and calls init. Tests call start first, drive the ad
 * units, then read what the server recorded through reports or configRequests, which settle the
 * HTTP executor and main looper first. stop shuts the server down, and static helpers write config
 * files under a root folder and build a one-block config JSON.
 */
package com.valretix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valretix.adutil.network.HttpHelper;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.factory.InterstitialFactory;
import com.valretix.factory.VideoFactory;
import com.valretix.properties.ClientProperties;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import standin.LoopbackServer;

/** Starts the server stand-in and the SDK afresh for each test (the SDK keeps its state in statics). */
class AdsTestSupport {

    LoopbackServer server;
    Activity activity;

    /** Serves the shipped stubs/www configs, or the given ones when root is not null. */
    AdsTestSupport start(File root) throws Exception {
        // With a null root the server's no-argument constructor is used, which the doc comment
        // says serves the shipped configs; otherwise it serves files from root, such as those
        // written by config.
        server = root == null ? new LoopbackServer() : new LoopbackServer(root);
        // The URL must be set before init so the first sync goes to this server and not to one
        // started by an earlier test.
        ValretixAdsConfig.SERVER_URL = server.start();
        // These resets come before init; without them, units registered, singletons built and
        // platforms cached by an earlier test would still be in the statics.
        ClientProperties.sdkMap.clear();
        set(AdConfigAnalysis.class, "sInstance", null);
        set(VideoFactory.class, "sInstance", null);
        ((Map<?, ?>) get(InterstitialFactory.class, "sPlatforms")).clear();
        // setup() drives the activity through create, start and resume, giving a context for init
        // and a window for overlays.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValretixAds.init(activity.getApplicationContext(), "test-app-key");
        return this;
    }

    void stop() {
        server.stop();
    }

    /** Writes config/<type>.json under root. */
    static void config(File root, String type, String json) throws Exception {
        // For type "interstitial" this is root/config/interstitial.json, the file configRequests
        // counts as /config/interstitial.json.
        File file = new File(root, "config/" + type + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
    }

    /** A config with one block served by AdMob: priorit and normal are the AdMob block ids ("-" for none). */
    static String admobConfig(String blockId, String showLimit, double rate, String priorit, String normal) {
        // Values are spliced in without escaping, so ids must not contain quotes. Example:
        // admobConfig("b1", "1", 1, "-", "admob-1") gives an empty prioritConfig array and one
        // configs entry with thirdBlockId admob-1, and rate is written as a double, 1.0.
        return "{\"globalConfig\":{\"lifeCycle\":1800000,\"supportNetworkType\":1},"
                + "\"appBlockIdList\":[{\"ourBlockId\":\"" + blockId + "\",\"showLimit\":\"" + showLimit + "\",\"rate\":" + rate + "}],"
                + "\"thirdPartyAppInfo\":[{\"thirdPartyName\":\"AdMob\",\"thirdPartyAppkey\":\"k\",\"thirdPartyAppsecret\":\"\"}],"
                + "\"thirdBlockList\":[{\"blockId\":\"" + blockId + "\",\"prioritConfig\":["
                + ("-".equals(priorit) ? "" : "{\"thirdPartyName\":\"AdMob\",\"thirdPartyBlockId\":\"" + priorit + "\",\"index\":1}")
                + "],\"configs\":["
                + ("-".equals(normal) ? "" : "{\"thirdPartyName\":\"AdMob\",\"thirdBlockId\":\"" + normal + "\",\"rate\":1}")
                + "]}]}";
    }

    /** Runs the HTTP requests and what they post to the main looper, until neither has work left. */
    static void settle() throws Exception {
        // Reflection reaches the helper's private executor so this loop can wait on it.
        Field field = HttpHelper.class.getDeclaredField("mExecutor");
        field.setAccessible(true);
        ExecutorService http = (ExecutorService) field.get(HttpHelper.getInstance());
        // Each round waits up to 10 seconds for an empty task, so work queued ahead of it can be
        // taken first. If the main looper is then idle the loop ends. Otherwise the posted
        // callbacks run and may queue new requests, so it goes round again, at most 100 times. get
        // throws a TimeoutException if the task does not finish in time.
        for (int i = 0; i < 100; i++) {
            http.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(10, TimeUnit.SECONDS);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The events reported for this ad type once the pending work has run, in order, as "eventType:blockId". */
    List<String> reports(String adType) throws Exception {
        // Settling first lets reports still in flight reach the server before its log is read.
        settle();
        List<String> events = new ArrayList<>();
        for (LoopbackServer.Request request : server.requests()) {
            // Only /report posts count; each body is parsed as JSON and filtered on adType, so
            // other ad types are dropped while server order is kept.
            if (request.path.equals("/report")) {
                JSONObject json = new JSONObject(request.body);
                if (json.getString("adType").equals(adType)) {
                    events.add(json.getString("eventType") + ":" + json.getString("blockId"));
                }
            }
        }
        return events;
    }

    int configRequests(String type) {
        int count = 0;
        for (LoopbackServer.Request request : server.requests()) {
            // Each fetch of /config/<type>.json counts once; a sync at start plus one after a
            // close gives 2.
            count += request.path.equals("/config/" + type + ".json") ? 1 : 0;
        }
        return count;
    }

    /**
     * Reads a static field, private ones included; passing null as the instance makes this
     * unusable for instance fields.
     */
    static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Writes a static field the same way; start uses it to null out singletons before init.
     */
    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
