/*
 * Robolectric tests of the Google Play channel's edge rules, with results read back as the host's
 * recorded callback strings. Each test but the first builds a fresh host activity bound to a
 * BillingService, either the default one or one overriding a single billing call. It then
 * initialises GameworkPaymentMgr on that activity with the recording PaymentHost and works the
 * controller the store manager hands back. One test drives the reporter against a local server,
 * and another fakes an older API level around a purchase.
 */
package com.brineria.channel_googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brineria.channel_googleplay.data.AppIapConfig;
import com.brineria.channel_googleplay.data.BinReader;
import com.brineria.channel_googleplay.payment.PaymentController;
import com.brineria.channel_googleplay.payment.PaymentNetwork;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.Elysium;
import com.brineria.gameworks_payment_java.PaymentHost;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.payment.GProductPrice;
import com.brineria.gameworks_payment_java.payment.INetworkEventCallback;
import com.brineria.gameworks_payment_java.unity.GameworkPaymentMgr;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.solovyev.android.checkout.Purchase;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.BillingService;
import standin.LoopbackServer;

import static org.robolectric.Shadows.shadowOf;

/** The rules the payment jobs rest on: gpc.bin's mapping, the purchase report, and the failure and not-ready branches. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
    /**
     * The game's side; tests compare the "Name: message" strings it records.
     */
    private final PaymentHost game = new PaymentHost();

    /**
     * PaymentHost.start resets the store manager, so each call yields a controller freshly built
     * on the new activity and wired to this test's host.
     */
    private PaymentController initalize(BillingService billing) throws Exception {
        GameworkPaymentMgr.GetInstance().Initalize(PaymentHost.start(billing), game);
        return (PaymentController) ChannelStoreManager.GetInstance().GetPaymentController();
    }

    @Test
    public void gpcBinMapsProductsToSkusAndBack() throws Exception {
        BinReader reader = new BinReader();
        reader.readBinary(RuntimeEnvironment.getApplication(), "gpc.bin");
        AppIapConfig config = reader.getConfig();
        // getAllSku keeps gpc.bin's order: small coins, large coins, then remove ads.
        assertEquals(Arrays.asList("com.brineria.coins.small", "com.brineria.coins.large", "com.brineria.remove_ads"), config.getAllSku());
        assertEquals("com.brineria.coins.large", config.findSKUByProductID("coins_large").SKU);
        assertEquals("remove_ads", config.findProductIDBypSKU("com.brineria.remove_ads"));
        // Coins are consumable and remove_ads is not, as read from gpc.bin.
        assertTrue(config.findSKUByProductID("coins_small").IsConsumable());
        assertFalse(config.findSKUByProductID("remove_ads").IsConsumable());
        // An unknown product id still yields an entry whose SKU is null, while an unknown SKU
        // yields null itself, so lookups by product id must check .SKU.
        assertNull(config.findSKUByProductID("gold_crown").SKU);
        assertNull(config.findProductIDBypSKU("com.brineria.unknown"));
    }

    @Test
    public void withoutBillingSupportThePriceTableAndRestoreStayEmpty() throws Exception {
        PaymentController controller = initalize(new BillingService() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // Every billing support query fails, so both the price table and restore answer
                // with an empty JSON object.
                return BILLING_UNAVAILABLE;
            }
        });
        controller.SetEnvironment();
        controller.GetPriceTable();
        assertEquals("OnPriceGetCallback: {}", game.await("OnPriceGetCallback"));
        controller.RestorePurchase();
        assertEquals("OnRestoreCallback: {}", game.await("OnRestoreCallback"));
    }

    @Test
    public void beforeTheInventoryLoadsRestoreIsEmptyAndAnUnlistedProductFailsAtOnce() throws Exception {
        PaymentController controller = initalize(new BillingService());
        // The looper is not run after SetEnvironment, so the inventory is still unloaded when
        // restore and purchase are asked.
        controller.SetEnvironment();
        controller.RestorePurchase();
        // Restore answers during the call itself with an empty object, and it is the only call so
        // far.
        assertEquals(Arrays.asList("OnRestoreCallback: {}"), game.calls);
        // gold_crown is not in gpc.bin, so the failure comes straight back as "product,4000".
        GameworkPaymentMgr.GetInstance().PurchaseItem("gold_crown", "2", "gold_crown", false);
        assertEquals("OnPurchaseFailedCallback: gold_crown,4000", game.calls.get(1));
    }

    @Test
    public void aControllerTakenBeforeTheChannelsInitalizeIsKeptWithTheGamesCallback() throws Exception {
        // The channel is built here without GameworkPaymentMgr, so the current activity is set
        // directly.
        Elysium.CurrentActivity = PaymentHost.start(new BillingService());
        ChannelSDK_googleplay channel = new ChannelSDK_googleplay();
        // Taken before Initalize, this controller must stay the channel's controller, and a
        // callback set on it later must still receive the purchase failure.
        BasePaymentController early = channel.getPaymentController();
        channel.Initalize(ChannelStoreManager.GetInstance());
        early.Initalize(game);
        channel.getPaymentController().SetEnvironment();
        channel.getPaymentController().PurchaseItem("gold_crown", "2", "gold_crown", false);
        assertSame(early, channel.getPaymentController());
        assertEquals(Arrays.asList("OnPurchaseFailedCallback: gold_crown,4000"), game.calls);
    }

    @Test
    public void beforeApi24ThePurchaseScreenStartsFromTheActivity() throws Exception {
        final PendingIntent buy = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE);
        PaymentController controller = initalize(new BillingService() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle bundle = new Bundle();
                // An OK code plus a BUY_INTENT PendingIntent is the answer the controller has to
                // launch.
                bundle.putInt("RESPONSE_CODE", OK);
                bundle.putParcelable("BUY_INTENT", buy);
                return bundle;
            }
        });
        controller.SetEnvironment();
        // Waits for the inventory so the purchase takes the buy path instead of failing at once.
        PaymentHost.runUntil(controller::isIAPAvailable);
        Activity activity = controller.getActivity();
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to be API 23 to reach the below-24 branch; the finally block puts back the real
        // level because Build.VERSION fields are static and outlive the test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            GameworkPaymentMgr.GetInstance().PurchaseItem("remove_ads", "2", "remove_ads", false);
            // Robolectric records the activity's startIntentSenderForResult call as its last
            // IntentSender request.
            PaymentHost.runUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The sender started must be the one carried in BUY_INTENT.
        assertEquals(buy.getIntentSender(), shadowOf(activity).getLastIntentSenderRequest().intentSender);
    }

    @Test
    public void purchaseReportIsPostedToTheServerSetForIt() throws Exception {
        PaymentController controller = initalize(new BillingService());
        LoopbackServer server = new LoopbackServer();
        // The report goes to the local server's base URL plus /purchase.
        PaymentNetwork.ServerURL = server.start() + "/purchase";
        GProductPrice price = new GProductPrice();
        price.ProductID = "coins_small";
        price.Price = "0.99";
        price.CurrencyType = "USD";
        // Reflection reaches Purchase's (json, signature) constructor to build an order for SKU
        // com.brineria.coins.small, with order o1 and token t1.
        Constructor<Purchase> fromJson = Purchase.class.getDeclaredConstructor(String.class, String.class);
        fromJson.setAccessible(true);
        Purchase purchase = fromJson.newInstance("{\"productId\":\"com.brineria.coins.small\",\"orderId\":\"o1\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"t1\"}", "");
        // Capacity one is enough for the single answer, and poll waits up to 5 s for it from
        // whichever thread calls back.
        final BlockingQueue<String> answers = new ArrayBlockingQueue<>(1);
        controller.getPaymentNetwork().SendRespToServer(price, purchase, new INetworkEventCallback() {
            @Override
            public void OnSuccess(Map<String, String> data) {
                answers.add("OnSuccess " + data.get("result"));
            }

            @Override
            public void OnFail(Map<String, String> data) {
                answers.add("OnFail " + data.get("result"));
            }
        });
        // The reporter succeeds with result "{}" within the wait.
        assertEquals("OnSuccess {}", answers.poll(5, TimeUnit.SECONDS));
        LoopbackServer.Request request = server.requests().get(0);
        server.stop();
        assertEquals("POST /purchase", request.method + " " + request.path);
        // The body is JSON with the game's product id (coins_small, not the SKU), the purchase's
        // order id and token, and the price from GProductPrice.
        JSONObject report = new JSONObject(request.body);
        assertEquals("coins_small", report.getString("ProductID"));
        assertEquals("o1", report.getString("OrderID"));
        assertEquals("t1", report.getString("Token"));
        assertEquals("0.99", report.getString("Price"));
    }
}
