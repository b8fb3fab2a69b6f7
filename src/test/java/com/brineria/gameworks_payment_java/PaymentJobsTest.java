/*
 * Robolectric tests that drive each payment job the way the game would. Before each test, a host
 * activity is bound to the default BillingService, GameworkPaymentMgr is initialised on it with a
 * recording PaymentHost, and the Google Play PaymentController is read back from
 * ChannelStoreManager. Tests that need billing call setEnvironment, which waits until the
 * controller reports IAP available; the rest check the controller and channel without it. Results
 * are checked as the host's recorded "Name: message" strings.
 */
package com.brineria.gameworks_payment_java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.brineria.channel_googleplay.ChannelSDK_googleplay;
import com.brineria.channel_googleplay.payment.PaymentController;
import com.brineria.channel_googleplay.payment.PaymentIAPFragment;
import com.brineria.gameworks_payment_java.unity.GameworkPaymentMgr;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.BillingService;

/** The payment jobs as the game makes them, through GameworkPaymentMgr and ChannelStoreManager. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    private Activity activity;
    private final PaymentHost game = new PaymentHost();
    private final GameworkPaymentMgr payment = GameworkPaymentMgr.GetInstance();
    /**
     * Read back after Initalize; PaymentHost.start resets the store manager, so this is a new
     * controller for each test.
     */
    private PaymentController controller;

    @Before
    public void initalize() throws Exception {
        activity = PaymentHost.start(new BillingService());
        payment.Initalize(activity, game);
        controller = (PaymentController) ChannelStoreManager.GetInstance().GetPaymentController();
    }

    private void setEnvironment() throws InterruptedException {
        payment.SetEnvironment();
        // Waits up to 5 s for isIAPAvailable; any job that needs the loaded inventory must come
        // after this.
        PaymentHost.runUntil(controller::isIAPAvailable);
    }

    @Test
    public void initaliseCreatesTheChannelOnTheGamesActivityAndAddsTheBillingFragment() throws Exception {
        // The billing fragment does not appear during Initalize, so the looper runs until it does.
        PaymentHost.runUntil(() -> activity.getFragmentManager().findFragmentByTag(PaymentIAPFragment.FragmentTag) != null);
        assertNotNull(activity.getFragmentManager().findFragmentByTag(PaymentIAPFragment.FragmentTag));
        assertSame(activity, controller.getActivity());
        assertTrue(controller.getGameCenter() instanceof ChannelSDK_googleplay);
        assertNotNull(controller.getBilling());
    }

    @Test
    public void setEnvironmentConnectsBillingAndLoadsTheInventory() throws Exception {
        // Initialisation alone leaves IAP unavailable; only SetEnvironment makes it available.
        assertFalse(controller.isIAPAvailable());
        setEnvironment();
        assertTrue(controller.isIAPAvailable());
    }

    @Test
    public void priceTableComesFromTheCatalogThroughGpcBinAndIsCached() throws Exception {
        setEnvironment();
        controller.GetPriceTable();
        String call = game.await("OnPriceGetCallback");
        JSONObject table = new JSONObject(call.substring("OnPriceGetCallback: ".length()));
        // One entry per product in gpc.bin, keyed by the game's product id.
        assertEquals(3, table.length());
        JSONObject large = table.getJSONObject("coins_large");
        assertEquals("coins_large", large.getString("ProductID"));
        assertEquals("4.99", large.getString("Price"));
        assertEquals("4.99", large.getString("LocalizedPrice"));
        assertEquals("USD", large.getString("CurrencyType"));
        // Micros are written with two decimals: 990000 gives "0.99", 1500000 gives "1.50".
        assertEquals("0.99", table.getJSONObject("coins_small").getString("Price"));
        assertEquals("1.50", table.getJSONObject("remove_ads").getString("Price"));

        // A second request repeats the first answer exactly, as the last recorded call.
        controller.GetPriceTable();
        assertEquals(call, game.calls.get(game.calls.size() - 1));
    }

    @Test
    public void purchaseIsAnsweredUnpaidWithTheProductAnd4000() throws Exception {
        setEnvironment();
        // Even with the inventory loaded, the purchase is answered unpaid: "product,4000" is the
        // only call, and the controller keeps the product as current.
        payment.PurchaseItem("coins_large", "1", "coins_large", true);
        assertEquals("OnPurchaseFailedCallback: coins_large,4000", game.await("OnPurchaseFailedCallback"));
        assertEquals("coins_large", controller.getCurrentPurchaseID());
        assertEquals(1, game.calls.size());
    }

    @Test
    public void restoreListsEveryLoadedProductWithItsOwnership() throws Exception {
        setEnvironment();
        payment.RestorePurchase();
        String call = game.await("OnRestoreCallback");
        JSONObject owned = new JSONObject(call.substring("OnRestoreCallback: ".length()));
        assertEquals(3, owned.length());
        // Ownership is the string "true" or "false"; remove_ads is not owned with the default
        // billing.
        assertEquals("false", owned.getString("remove_ads"));
    }

    @Test
    public void resultsHandedInByTheGameReachTheCallbackInTheControllersFormats() {
        // The game's results are joined with commas; the process callback gets a trailing one,
        // e.g. ("p1","9000","o1") gives "p1,9000,o1,".
        payment.OnProcessPurchaseCallback("p1", "9000", "o1");
        payment.OnPurchaseFailedCallback("p1", "4000");
        payment.OnRestoreCallback("{\"p1\":\"true\"}");
        payment.RequestPurchase("t1", "p1", "0.99", "googleplay");
        assertEquals(Arrays.asList("OnProcessPurchaseCallback: p1,9000,o1,", "OnPurchaseFailedCallback: p1,4000",
                "OnRestoreCallback: {\"p1\":\"true\"}", "OnRequestPurchaseCallback: t1,p1,0.99,googleplay"), game.calls);
        // RequestPurchase also leaves its trade number on the controller.
        assertEquals("t1", controller.getCurrentTradeNo());
    }

    @Test
    public void fakeDeviceCrcIsAStableHexChecksum() {
        String crc = payment.GetFakeDeviceCRC();
        // One to eight lowercase hex digits, identical on every call.
        assertTrue(crc, crc.matches("[0-9a-f]{1,8}"));
        assertEquals(crc, payment.GetFakeDeviceCRC());
    }

    @Test
    public void saveInventoryLeavesTheStoresInventoryAndTheGameAlone() throws Exception {
        setEnvironment();
        // SaveInventory calls no callback and keeps IAP available.
        payment.SaveInventory();
        assertTrue(game.calls.isEmpty());
        assertTrue(controller.isIAPAvailable());
    }

    @Test
    public void channelAnswersLifecycleAndInfoCalls() {
        ChannelSDK_googleplay channel = (ChannelSDK_googleplay) controller.getGameCenter();
        assertEquals("googleplay", channel.getChannelName());
        assertEquals("0.1", channel.getChannelVersion());
        assertFalse(channel.isSandboxEnabled());
        assertSame(ChannelStoreManager.GetInstance(), channel.getStoreManager());
        assertSame(activity.getIntent(), channel.getIntent());
        assertSame(controller, channel.getPaymentController());
        // Back is reported as handled and other keys, such as menu, are not.
        assertTrue(channel.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertFalse(channel.onKeyDown(KeyEvent.KEYCODE_MENU, null));
        // The lifecycle calls only have to complete without throwing.
        channel.onStart();
        channel.onPause();
        channel.onResume();
        channel.onStop();
        channel.onDestroy();
    }
}
