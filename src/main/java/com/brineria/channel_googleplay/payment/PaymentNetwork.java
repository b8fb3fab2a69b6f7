/*
 * Builds a purchase report from a product price and a store purchase and posts it as JSON to
 * ServerURL on a new thread. The server's raw answer, or a failure, goes to the caller's callback.
 * The device checksum comes from the controller given at construction.
 */
package com.brineria.channel_googleplay.payment;

import com.brineria.gameworks_payment_java.payment.GProductPrice;
import com.brineria.gameworks_payment_java.payment.INetworkEventCallback;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;

import org.solovyev.android.checkout.Purchase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports completed purchases to the purchase-report server.
 */
public class PaymentNetwork {
    public static final String DEBUG_TAG = "PaymentNetwork";
    /** Address of the purchase-report server; the game sets it before purchases are made. */
    public static String ServerURL = null;

    private final PaymentController mController;

    public PaymentNetwork(PaymentController controller) {
        mController = controller;
    }

    /**
     * Posts the product's price and the purchase as JSON on a background thread. The server's
     * answer arrives under "result".
     */
    public void SendRespToServer(GProductPrice price, Purchase purchase, final INetworkEventCallback callback) {
        // The report is filled on the calling thread, so the values sent are those that price and
        // purchase hold at call time.
        final Map<String, String> report = new HashMap<>();
        report.put("ProductID", price.ProductID);
        report.put("Price", price.Price);
        report.put("CurrencyType", price.CurrencyType);
        report.put("OrderID", purchase.orderId);
        report.put("SKU", purchase.sku);
        report.put("Token", purchase.token);
        report.put("DeviceCRC", mController.GetFakeDeviceCRC());
        // Each report gets a fresh thread, so OnSuccess and OnFail run on this worker thread and
        // not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new HashMap<>();
                try {
                    // A null or malformed ServerURL throws here and goes down the failure path
                    // below.
                    HttpURLConnection connection = (HttpURLConnection) new URL(ServerURL).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(Utility.JsonSerialize(report, false).getBytes("UTF-8"));
                    }
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    // For an HTTP error status, getInputStream throws, so such answers also end in
                    // OnFail.
                    try (InputStream in = connection.getInputStream()) {
                        byte[] chunk = new byte[4096];
                        // read returns -1 at end of stream, and with a non-empty buffer it does
                        // not return 0, so the loop stops only at the end of the answer.
                        for (int n; (n = in.read(chunk)) > 0; )
                            answer.write(chunk, 0, n);
                    }
                    result.put("result", answer.toString("UTF-8"));
                    callback.OnSuccess(result);
                } catch (Exception e) {
                    GLog.LogError(DEBUG_TAG, "SendRespToServer failed: " + e);
                    // On any failure the callback still finds a "result" entry, the empty JSON
                    // object.
                    result.put("result", "{}");
                    callback.OnFail(result);
                }
            }
        }).start();
    }
}
