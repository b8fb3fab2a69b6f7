/*
 * Wraps the Checkout library's UiCheckout in a headless fragment that loads Google Play inventory,
 * buys and consumes products, and reports results to PaymentController. BindChannel, posted to the
 * UI thread, creates and starts the checkout and reloads the inventory. InventoryCallback.onLoaded
 * then fills the price and ownership maps and marks IAP as ready. purchaseProduct either consumes
 * an owned consumable or starts a purchase flow. PurchaseListener reports success to the
 * controller, consumes consumables and sends the receipt to the payment network. Anything that
 * touches mCheckout runs on the UI thread, and purchase results return through onActivityResult
 * with the help of IAPIntentStarter.
 */
package com.brineria.channel_googleplay.payment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brineria.gameworks_payment_java.payment.GProductPrice;
import com.brineria.gameworks_payment_java.payment.INetworkEventCallback;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.IntentStarter;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;
import org.solovyev.android.checkout.UiCheckout;

public class PaymentIAPFragment extends Fragment {

    public static final String FragmentTag = "GooglePaymentIAPFragment";
    private PaymentController parentController;
    /**
     * Set to true on the first inventory load, including one where billing is unsupported, and
     * never set back to false.
     */
    private boolean isIAPReady = false;
    private String mVkey = "";
    private UiCheckout mCheckout;
    private String mProductID;
    private Inventory mInventory;
    /**
     * Non-null from the start, so purchaseProduct can query it before any inventory has loaded.
     * Each supported load replaces it.
     */
    private Inventory.Product mProduct = Inventory.Products.empty().get(ProductTypes.IN_APP);
    private InventoryCallback mInventoryCallback;

    /**
     * Maps product ID to price. Entries are overwritten on each load and never removed.
     */
    Map<String, GProductPrice> productPriceMap = new HashMap<>();
    /**
     * Maps product ID to the string "true" or "false", depending on whether the inventory shows
     * the SKU as purchased. getRestorePurchases serialises this map.
     */
    Map<String, String> nonConsumables = new HashMap<>();

    public void BindChannel(PaymentController parentController) {
        GLog.LogWarning("BindChannel on PaymentIAPFragment");
        this.parentController = parentController;
        // Runs on the controller's activity's UI thread. Because mCheckout is set here, the
        // reloadInventory below reuses this checkout instead of creating another.
        parentController.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Billing billing = PaymentIAPFragment.this.parentController.getBilling();
                mCheckout = Checkout.forUi(new IAPIntentStarter(PaymentIAPFragment.this), getCurrentActivity(), billing);
                mCheckout.start();

                mInventoryCallback = new InventoryCallback();
                reloadInventory();
            }
        });
    }

    public boolean isIAPConnected() {
        return isIAPReady;
    }


    @Override
    public void onDestroy() {
        // Stops the checkout only if BindChannel or a load has created one.
        if (mCheckout != null) {
            mCheckout.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCheckout != null) {
            // Passes results of the purchase flow started through IAPIntentStarter to the
            // checkout, which completes the request and calls PurchaseListener.
            mCheckout.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public String getRestorePurchases() {
        return Utility.JsonSerialize(nonConsumables, false);
    }

    public void purchaseProduct(String productID, String sku, boolean isConsumable) {
        // A null SKU is reported as a failure with code 4000, and no flow is started.
        if (sku == null) {
            GLog.LogError("[IAP]Error, SKU IS NULL" + productID);
            parentController.SendPurchaseFailed(productID, "4000");
            return;
        }
        // Kept for PurchaseListener.onError, which does not receive the product ID.
        mProductID = productID;
        if (isConsumable) {
            // Consume an owned copy first so it can be bought again
            final Purchase purchaseInState = mProduct.getPurchaseInState(sku, Purchase.State.PURCHASED);
            if (purchaseInState != null) {
                // This call consumes the owned copy and then ends without a purchase flow. The
                // consume listener only reloads the inventory, so the buy needs another
                // purchaseProduct call.
                consume(purchaseInState);
            } else {
                purchase(sku);
            }
        } else {
            // An owned non-consumable starts no flow and sends no callback.
            final Purchase purchaseInState = mProduct.getPurchaseInState(sku, Purchase.State.PURCHASED);
            if (purchaseInState == null) {
                purchase(sku);
            }
        }
    }

    /**
     * Divides by one million and formats to two decimals, for example 990000 gives "0.99" and
     * 1234567 gives "1.23".
     */
    private String convFloat(long price) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format((double) price / 1000000);
    }

    public void requestPriceTable(final INetworkEventCallback onGetPriceEvent) {
        final Inventory.Request request = Inventory.Request.create();
        request.loadAllPurchases();
        GLog.LogWarning("[IAP]requestPriceTable");
        // Asks for all purchases and for the details of every SKU listed in the IAP config.
        request.loadSkus(ProductTypes.IN_APP, parentController.getIapConfig().getAllSku());

        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the stored callback with one that carries onGetPriceEvent, so this
                // load's result answers the caller.
                mInventoryCallback = new InventoryCallback(onGetPriceEvent);
                // Creates the checkout here when BindChannel has not yet done so.
                if (mCheckout == null) {
                    Billing billing = parentController.getBilling();
                    mCheckout = Checkout.forUi(new IAPIntentStarter(PaymentIAPFragment.this), getCurrentActivity(), billing);
                    mCheckout.start();
                }
                mInventory = mCheckout.loadInventory(request, mInventoryCallback);
            }
        });
    }

    private void consume(final Purchase purchase) {
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // whenReady defers the consume until the billing service is connected.
                mCheckout.whenReady(new Checkout.EmptyListener() {
                    @Override
                    public void onReady(@NonNull BillingRequests requests) {
                        requests.consume(purchase.token, makeConsumeRequestListener());
                    }
                });
            }
        });
    }

    private Activity getCurrentActivity() {
        return parentController.getActivity();
    }

    /**
     * Same request as requestPriceTable, but its callback has no event to answer, so it only
     * refreshes mProduct and the two maps.
     */
    private void reloadInventory() {
        final Inventory.Request request = Inventory.Request.create();
        request.loadAllPurchases();
        GLog.LogWarning("[IAP]Reloading Inventory");

        request.loadSkus(ProductTypes.IN_APP, parentController.getIapConfig().getAllSku());

        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInventoryCallback = new InventoryCallback();
                if (mCheckout == null) {
                    Billing billing = parentController.getBilling();
                    mCheckout = Checkout.forUi(new IAPIntentStarter(PaymentIAPFragment.this), getCurrentActivity(), billing);
                    mCheckout.start();
                }
                mInventory = mCheckout.loadInventory(request, mInventoryCallback);

            }
        });
    }

    private String getPriceTable() {
        return Utility.JsonSerialize(productPriceMap, false);
    }

    private Map<String, GProductPrice> getProductPriceMap() {
        return productPriceMap;
    }

    /**
     * Handles the result of each inventory load. The optional callback is answered exactly once:
     * with "{}" on failure when billing is unsupported, or with the price table on success.
     */
    private class InventoryCallback implements Inventory.Callback {

        INetworkEventCallback onGetPriceEventCallback = null;

        public InventoryCallback() {
            super();
        }

        public InventoryCallback(INetworkEventCallback _onGetPriceEventCallback) {
            super();
            onGetPriceEventCallback = _onGetPriceEventCallback;
        }

        @Override
        public void onLoaded(@NonNull Inventory.Products products) {
            GLog.Log("[IAP]InventoryCallback LOADED");
            // Readiness is set before the support check, so isIAPConnected is also true when
            // billing is unsupported.
            isIAPReady = true;
            final Inventory.Product product = products.get(ProductTypes.IN_APP);
            // When billing is unsupported, mProduct and both maps keep their previous contents.
            if (!product.supported) {
                GLog.Log("[IAP]" + "billing is not supported, user can't purchase anything.");
                if (onGetPriceEventCallback != null) {
                    onGetPriceEventCallback.OnFail(new HashMap<String, String>() {{
                        put("result", "{}");
                    }});
                }
                return;
            }

            mProduct = product;

            for (Sku sku : product.getSkus()) {
                GProductPrice gp = new GProductPrice();

                String SKU = sku.id.code;
                // Reverse lookup from the store SKU to the game's product ID, which becomes the
                // key in both maps.
                String productID = parentController.getIapConfig().findProductIDBypSKU(SKU);

                gp.ProductID = productID;
                // LocalizedPrice and Price get the same formatted number, for example 1990000
                // becomes "1.99".
                gp.LocalizedPrice = convFloat(sku.detailedPrice.amount);
                gp.Price = convFloat(sku.detailedPrice.amount);
                gp.CurrencyType = sku.detailedPrice.currency;

                productPriceMap.put(gp.ProductID, gp);

                if (product.isPurchased(sku)) {
                    nonConsumables.put(gp.ProductID, "true");
                } else {
                    nonConsumables.put(gp.ProductID, "false");
                }
            }


            GLog.Log("[IAP]Google Play IAP System Ready.");
            if (onGetPriceEventCallback != null) {
                onGetPriceEventCallback.OnSuccess(new HashMap<String, String>() {
                    {
                        // Serialises the price map as it is after this loop, including entries
                        // left over from earlier loads.
                        put("result", PaymentIAPFragment.this.getPriceTable());
                    }
                });

            }
        }
    }

    /**
     * Both outcomes reload the inventory, so mProduct reflects the consume whether it succeeded or
     * failed.
     */
    private <T> RequestListener<T> makeConsumeRequestListener() {
        return new RequestListener<T>() {
            @Override
            public void onSuccess(@NonNull T result) {
                reloadInventory();
            }

            @Override
            public void onError(int response, @NonNull Exception e) {
                reloadInventory();
            }

        };
    }


    private RequestListener<Purchase> makePurchaseRequestListener() {
        return new PurchaseListener();
    }

    private class PurchaseListener extends EmptyRequestListener<Purchase> {
        @Override
        public void onSuccess(Purchase purchase) {
            // The purchased SKU is mapped back to the product ID, whose config entry decides
            // whether the purchase is consumed.
            String productID = parentController.getIapConfig().findProductIDBypSKU(purchase.sku);
            boolean isConsumable = parentController.getIapConfig().findSKUByProductID(productID).IsConsumable();
            if (isConsumable) {
                consume(purchase);
            }
            GProductPrice price = getProductPriceMap().get(productID);
            // The order ID doubles as the trade number, and the request callback goes out before
            // the "9000" process callback. A product with no loaded price is reported with an
            // empty price.
            parentController.SendRequestPurchase(purchase.orderId, productID, price == null ? "" : price.Price, "googleplay");
            parentController.SendProcessPurchase(productID, "9000", purchase.orderId);

            // The receipt goes to the payment network only when a price was loaded for the
            // product; the game callbacks above are sent either way.
            if (price != null) {
                parentController.getPaymentNetwork()
                        .SendRespToServer(price, purchase,
                                new INetworkEventCallback() {
                                    @Override
                                    public void OnFail(Map<String, String> data) {

                                    }

                                    @Override
                                    public void OnSuccess(Map<String, String> data) {

                                        GLog.Log(String.format("Sending %s to Analystics", productID));

                                    }
                                });
            }

        }

        @Override
        public void onError(int response, Exception e) {
            // Reports the product from the latest purchaseProduct call with code 4000, whatever
            // the library's response code.
            parentController.SendPurchaseFailed(mProductID, "4000");
        }
    }

    private void purchase(final String sku) {
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestListener purchaseListener = makePurchaseRequestListener();
                // Starts an in-app purchase with no developer payload, and its result goes to
                // PurchaseListener.
                mCheckout.startPurchaseFlow(ProductTypes.IN_APP, sku, null, purchaseListener);
            }
        });
    }

    /**
     * Lets UiCheckout start the Play purchase screen from this fragment rather than from the
     * activity directly.
     */
    private static class IAPIntentStarter implements IntentStarter {

        @NonNull
        private final Fragment mFragment;

        public IAPIntentStarter(@NonNull Fragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void startForResult(@NonNull IntentSender intentSender, int requestCode, @NonNull Intent fillInIntent) throws IntentSender.SendIntentException {
            // Fragment.startIntentSenderForResult exists from API 24, and its result arrives in the
            // fragment's onActivityResult. Older versions start the intent sender from the
            // fragment's activity, whose onActivityResult then receives the result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mFragment.startIntentSenderForResult(intentSender, requestCode, fillInIntent, 0, 0, 0, null);
            } else {
                mFragment.getActivity().startIntentSenderForResult(intentSender, requestCode, fillInIntent, 0, 0, 0);
            }
        }
    }

}
