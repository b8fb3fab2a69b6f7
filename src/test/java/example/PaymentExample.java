package example;

import android.app.Activity;

import com.brineria.channel_googleplay.payment.PaymentController;
import com.brineria.channel_googleplay.payment.PaymentNetwork;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.PaymentHost;
import com.brineria.gameworks_payment_java.unity.GameworkPaymentMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BillingService;
import standin.LoopbackServer;

/**
 * The game's part for the payment channel: mvn -q test -Dtest=PaymentExample. The billing stand-in
 * serves stubs/billing/catalog.csv and answers purchases unpaid; gpc.bin (src/main/assets) maps the
 * game's product IDs to its SKUs.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {
    @Test
    public void playTheGame() throws Exception {
        LoopbackServer server = new LoopbackServer();
        // The purchase path is appended to the base URL that start returns.
        PaymentNetwork.ServerURL = server.start() + "/purchase";
        Activity activity = PaymentHost.start(new BillingService());
        PaymentHost game = new PaymentHost();
        game.print = true;

        GameworkPaymentMgr payment = GameworkPaymentMgr.GetInstance();
        payment.Initalize(activity, game);
        payment.SetEnvironment();
        // The controller is fetched from ChannelStoreManager and cast to the Google Play
        // controller, so isIAPAvailable and GetPriceTable can be called on it directly.
        PaymentController controller = (PaymentController) ChannelStoreManager.GetInstance().GetPaymentController();
        // Blocks until isIAPAvailable returns true, so no price or purchase call is made before
        // then.
        PaymentHost.runUntil(controller::isIAPAvailable);

        System.out.println("> GetPriceTable()");
        controller.GetPriceTable();
        game.await("OnPriceGetCallback");
        System.out.println("> PurchaseItem(coins_small) (listed in gpc.bin)");
        payment.PurchaseItem("coins_small", "1", "coins_small", true);
        game.await("OnPurchaseFailedCallback");
        System.out.println("> PurchaseItem(gold_crown) (not in gpc.bin)");
        payment.PurchaseItem("gold_crown", "2", "gold_crown", false);
        game.await("OnPurchaseFailedCallback");
        System.out.println("> RestorePurchase()");
        payment.RestorePurchase();
        game.await("OnRestoreCallback");
        System.out.println("> GetFakeDeviceCRC(): " + payment.GetFakeDeviceCRC());
        // Printed after all steps, so the list includes any reports the purchases and the restore
        // sent.
        System.out.println("purchase-report server received: " + server.requests());
        server.stop();
    }
}
