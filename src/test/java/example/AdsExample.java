/*
 * Points the SDK at a local loopback server, builds a Robolectric activity, grants two
 * permissions, initialises with a demo key and creates one interstitial unit and one rewarded
 * video unit. It forwards start and resume, then calls isReady and show for a fixed list of block
 * IDs. After each call, settle lets background requests finish and their main-thread callbacks
 * print before the next ID. Finally it forwards pause, stop and destroy and prints every request
 * the server recorded.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixInterstitialAd;
import com.valretix.ValretixVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LoopbackServer;

/**
 * Plays the game's part for the Valretix SDK: init, an interstitial and a rewarded video from the
 * config files in stubs/www/config, shown through the AdMob stand-in. Prints every listener call
 * and every request the ad server stand-in got. Run: mvn -q test -Dtest=AdsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

    @Test
    public void play() throws Exception {
        LoopbackServer server = new LoopbackServer();
        ValretixAdsConfig.SERVER_URL = server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Oppo adapter loads only with these, as a user would grant them.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // init receives the application context, while the ad units below and each show call
        // receive the activity itself.
        ValretixAds.init(activity.getApplicationContext(), "demo-app-key");
        System.out.println("init: isInit=" + ValretixAds.isInit());
        ValretixInterstitialAd interstitial = new ValretixInterstitialAd(activity);
        // Each callback only prints, so the output records which blocks reached ready, present,
        // click, dismiss or failure.
        ValretixVideoAd video = new ValretixVideoAd(activity, new IValretixAdsListener() {
            @Override
            public void onAdsReady(String blockId) {
                System.out.println("  video listener: onAdsReady " + blockId);
            }

            @Override
            public void onAdsPresent(String blockId) {
                System.out.println("  video listener: onAdsPresent " + blockId);
            }

            @Override
            public void onAdsClick(String blockId) {
                System.out.println("  video listener: onAdsClick " + blockId);
            }

            @Override
            public void onAdsDismissed(String blockId, ValretixAds.FinishState finishState) {
                System.out.println("  video listener: onAdsDismissed " + blockId + " " + finishState);
            }

            @Override
            public void onAdsFailure(String blockId, ValretixAdsError error, String msg) {
                System.out.println("  video listener: onAdsFailure " + blockId + " " + error + " " + msg);
            }
        });
        ValretixAds.onStart();
        ValretixAds.onResume();
        // Lets the requests started by init and by these lifecycle calls finish before the first
        // isReady is asked.
        settle();

        // inter_main is asked three times in a row, followed by an unknown ID and an empty string,
        // and then one ID for each further interstitial block.
        for (String blockId : new String[]{"inter_main", "inter_main", "inter_main", "unknown_block", "",
                "inter_aliyun", "inter_applovin", "inter_chartboost", "inter_facebook", "inter_supersonic", "inter_jinli",
                "inter_lenovo", "inter_meizu", "inter_xiaomi", "inter_oppo", "inter_vivo", "inter_yumi"}) {
            // isReady is read before show, and show is called whatever it returned, so the output
            // also covers show on a block that is not ready.
            boolean ready = interstitial.isReady(blockId);
            System.out.println("interstitial isReady(\"" + blockId + "\") = " + ready);
            interstitial.show(activity, blockId);
            settle();
        }
        // video_main is asked twice, followed by an unknown ID and then the remaining video
        // blocks.
        for (String blockId : new String[]{"video_main", "video_main", "unknown_block", "video_Adcolony", "video_Aliyun",
                "video_Applovin", "video_CentrixLink", "video_Chartboost", "video_Domob", "video_Supersonic", "video_Kingsoft",
                "video_LenovoAd", "video_Tapjoy", "video_Yezi", "video_Youlan", "video_Yumi"}) {
            boolean ready = video.isReady(blockId);
            System.out.println("video isReady(\"" + blockId + "\") = " + ready);
            video.show(activity, blockId);
            settle();
        }
        ValretixAds.onPause();
        ValretixAds.onStop();
        ValretixAds.onDestroy();
        // Settles after the teardown calls so that any requests they start appear in the list
        // printed below.
        settle();

        System.out.println("ad server requests:");
        for (LoopbackServer.Request request : server.requests()) {
            System.out.println("  " + request);
        }
        server.stop();
    }

    /** Lets the background requests finish and runs what they posted to the main looper. */
    private static void settle() throws InterruptedException {
        // Each of the 40 rounds sleeps 25 ms and advances the main looper by 100 ms. Background
        // threads get about 1 s of real time, and the looper clock moves 4 s, so posts delayed up
        // to that far ahead also run.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }
}
