package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.oppo.mobad.api.ad.NativeAd;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixNativeAd;
import com.valretix.ValretixNativeAd2;
import com.valretix.adutil.parser.NativeAdBeanPro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

import standin.LoopbackServer;

/**
 * Plays the game's part for native ads: a ValretixNativeAd for the blocks of
 * stubs/www/config/native.json, loaded through the Oppo stand-in (its icon served from
 * stubs/www/native/icon.png), then the ad drawn, exposed, clicked and closed, an unknown block,
 * and ValretixNativeAd2 forwarding to the registered unit. Prints what the stand-in and the ad
 * server got. Run: mvn -q test -Dtest=NativeExample
 */
@RunWith(RobolectricTestRunner.class)
public class NativeExample {

    @Test
    public void play() throws Exception {
        LoopbackServer server = new LoopbackServer();
        ValretixAdsConfig.SERVER_URL = server.start();
        NativeAd.iconUrl = ValretixAdsConfig.SERVER_URL + "/native/icon.png";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ValretixAds.init(activity.getApplicationContext(), "demo-app-key");
        ValretixNativeAd nativeAd = new ValretixNativeAd(activity, Arrays.asList("native_main", "unknown_block"));
        settle();

        NativeAdBeanPro bean = nativeAd.getNativeAdBeanPro("native_main");
        System.out.println("getNativeAdBeanPro(\"native_main\") = " + bean);
        System.out.println("getNativeAdBeanPro(\"unknown_block\") = " + nativeAd.getNativeAdBeanPro("unknown_block"));
        View view = new View(activity);
        nativeAd.onAdExposure(view, bean);
        nativeAd.onAdClick(view, bean);
        nativeAd.onAdClose(view, bean);
        settle();

        ValretixNativeAd2 nativeAd2 = new ValretixNativeAd2(activity, Arrays.asList("native_main"));
        NativeAdBeanPro next = nativeAd2.getNativeAdBeanPro("native_main");
        System.out.println("ValretixNativeAd2 getNativeAdBeanPro(\"native_main\") = " + next);
        nativeAd2.onAdExposure(view, next);
        nativeAd2.onAdClose(view, next);
        settle();

        System.out.println("Oppo adapter calls and what the Oppo stand-in got:");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("OppoNativeAd") || item.tag.equals("ValretixAds_OppoNative") && !item.msg.startsWith("getStatusCode")) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
        System.out.println("ad server requests:");
        for (LoopbackServer.Request request : server.requests()) {
            System.out.println("  " + request);
        }
        server.stop();
    }

    /** Lets the background requests finish and runs the main looper past the adapter's 1 s wait. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
