/*
 * Links the game's IPaymentCallback to a headless PaymentIAPFragment that does the Google Play
 * work. Initalize stores the callback, creates the shared PaymentNetwork and adds the fragment to
 * the activity. SetEnvironment then binds the fragment, which starts checkout and loads the
 * inventory. Purchases go to the fragment with the SKU taken from the IAP config, and results come
 * back through the Send* methods as comma-joined strings for the game callback. The price table is
 * cached after the first load that returns something other than "{}". Initalize must run before
 * SetEnvironment, PurchaseItem, GetPriceTable, RestorePurchase and isIAPAvailable, because each of
 * them uses the fragment.
 */
package com.brineria.channel_googleplay.payment;

import android.app.Activity;
import android.content.Intent;

import com.brineria.channel_googleplay.ChannelSDK_googleplay;
import com.brineria.channel_googleplay.data.AppIapConfig;
import com.brineria.gameworks_payment_java.BaseGameCenterChannel;
import com.brineria.gameworks_payment_java.IPaymentCallback;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.payment.INetworkEventCallback;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;

import java.util.HashMap;
import java.util.Map;

import org.solovyev.android.checkout.Billing;

public class PaymentController extends BasePaymentController {
    public static final String DEBUG_TAG = "PaymentController";
    /**
     * "{}" marks the table as not loaded. A load that fails, or that returns "{}", leaves the
     * marker in place, so the next GetPriceTable call asks again.
     */
    String _cachedpriceTable = "{}";
    private Activity mActivity;

    private String mVkey = "";
    /**
     * Static, so every PaymentController in the process shares one network object and one
     * fragment, and the most recent Initalize replaces the fragment.
     */
    private static PaymentNetwork mPaymentNetwork;
    private static PaymentIAPFragment mPaymentIAPFragment;

    private IPaymentCallback mGameCallback;
    /**
     * Set by SendRequestPurchase, which the fragment calls with the purchase's order ID.
     */
    private String mCurrentTradeNo;
    private String mCurrentPurchaseID;
    private boolean isInit = false;
    private boolean isGooglePlayIAPAvailable = false;

    public PaymentController(BaseGameCenterChannel parentChannel) {
        super(parentChannel);
    }

    @Override
    public void Initalize(IPaymentCallback iCallback) {
        // A second call returns at once, so the callback and fragment from the first call are
        // kept.
        if (isInit)
            return;
        isInit = true;

//        Initalize Payment Network
        mGameCallback = iCallback;
        mPaymentNetwork = getPaymentNetwork();

        mActivity = getActivity();

//        Start Google Play IAB Fragment
        mPaymentIAPFragment = new PaymentIAPFragment();
        // The fragment is added without a view under FragmentTag. It receives activity results
        // once the asynchronous commit has attached it.
        mActivity.getFragmentManager().beginTransaction().add(mPaymentIAPFragment, PaymentIAPFragment.FragmentTag).commit();
    }

    /**
     * Lazily creates the shared static network object; the purchase listener uses it to send
     * receipts.
     */
    public PaymentNetwork getPaymentNetwork() {
        if (mPaymentNetwork == null) {
            mPaymentNetwork = new PaymentNetwork(this);
        }
        return mPaymentNetwork;
    }

    public void dispose() {
    }

    @Override
    public void SetEnvironment() {
        GLog.Log(DEBUG_TAG, "channel_googleplay::PaymentController::SetEnvironment()");
        // BindChannel posts checkout creation and the inventory load to the UI thread, so neither
        // has finished when this method returns.
        mPaymentIAPFragment.BindChannel(this);
    }

    @Override
    public void PurchaseItem(String productID, String priceType, String vKey, boolean isConsumable) {

        // The product ID is recorded before the SKU lookup, so getCurrentPurchaseID reflects the
        // latest request even if the fragment rejects it.
        mCurrentPurchaseID = productID;
        mPaymentIAPFragment.purchaseProduct(productID
                , this.getIapConfig().findSKUByProductID(productID).SKU, isConsumable);
    }

    @Override
    public void WxpayActivityonCreate(Activity activity, Intent intent) {

    }

    @Override
    public void WxpayActivityonNewIntent(Intent intent) {

    }

    @Override
    public void WxpayActivityononResp() {

    }

    @Override
    public void WxpayActivityonReq() {

    }

    @Override
    public Activity getActivity() {
        // The activity comes through the channel from its store manager, so this is only valid
        // after the channel's Initalize.
        return this.getGameCenter().getCurrentActivity();
    }

    @Override
    public void SendProcessPurchase(String productID, String resultCode, String orderID) {
        // Example: productID "p1", resultCode "9000", orderID "o1" gives "p1,9000,o1,", with a
        // trailing comma.
        String rMsg = productID + "," + resultCode + "," + orderID + ",";

        if (rMsg == null)
            rMsg = "";

        // Before Initalize has stored a callback, each Send* method only logs an error.
        if (mGameCallback != null)
            mGameCallback.OnProcessPurchaseCallback(rMsg);
        else {
            GLog.LogError(DEBUG_TAG, "IPaymentCallback is null, can't execute OnProcessPurchaseCallback");
        }
    }

    @Override
    public void SendPurchaseFailed(String productID, String resultCode) {

        // Example: "p1" and "4000" give "p1,4000", with no trailing comma.
        String rMsg = productID + "," + resultCode;

        if (rMsg == null)
            rMsg = "";


        if (mGameCallback != null)
            mGameCallback.OnPurchaseFailedCallback(rMsg);
        else {
            GLog.LogError(DEBUG_TAG, "IPaymentCallback is null, can't execute OnPurchaseFailedCallback");
        }
    }

    @Override
    public void SendRestore(String restoreInfo) {
        if (mGameCallback != null)
            mGameCallback.OnRestoreCallback(restoreInfo);
        else {
            GLog.LogError(DEBUG_TAG, "IPaymentCallback is null, can't execute OnRestoreCallback");
        }
    }

    public String getCurrentTradeNo() {
        return mCurrentTradeNo;
    }

    public void setCurrentTradeNo(String mCurrentTradeNo) {
        this.mCurrentTradeNo = mCurrentTradeNo;

    }

    @Override
    public void SendRequestPurchase(String tradeNo, String productID, String price, String channel) {

        // The trade number is stored before the game is notified, so getCurrentTradeNo already
        // returns it inside the callback.
        setCurrentTradeNo(tradeNo);

        // Example: "t1", "p1", "0.99", "googleplay" give "t1,p1,0.99,googleplay".
        String rMsg = tradeNo + "," + productID + "," + price + "," + channel;

        if (mGameCallback != null)
            mGameCallback.OnRequestPurchaseCallback(rMsg);
        else {
            GLog.LogError(DEBUG_TAG, "IPaymentCallback is null, can't execute OnRequestPurchaseCallback");
        }
    }

    @Override
    public void GetPriceTable() {
        // The first call loads the table from the fragment's inventory request and answers
        // asynchronously. Later calls answer at once from the cache.
        if (_cachedpriceTable.equals("{}")) {
            RequestPriceTable(new INetworkEventCallback() {
                @Override
                public void OnSuccess(Map<String, String> data) {
                    _cachedpriceTable = data.get("result");
                    mGameCallback.OnPriceGetCallback(_cachedpriceTable);
                }

                @Override
                public void OnFail(Map<String, String> data) {
                    // A failure answers with "{}" but leaves the cache untouched, so a later call
                    // retries.
                    mGameCallback.OnPriceGetCallback("{}");
                }
            });

        } else {
            mGameCallback.OnPriceGetCallback(_cachedpriceTable);
        }
    }

    @Override
    protected void RequestNonConsumablesTable(final INetworkEventCallback nCallback) {

        // The fragment counts as connected after its first inventory load, even when billing
        // turned out to be unsupported. Before that, the restore answer is "{}".
        if (mPaymentIAPFragment.isIAPConnected()) {
            String priceTable = mPaymentIAPFragment.getRestorePurchases();
            nCallback.OnSuccess(new HashMap<String, String>() {{
                put("result", priceTable);
            }});
        } else {
            nCallback.OnFail(new HashMap<String, String>() {{
                put("result", "{}");
            }});
        }
    }

    @Override
    protected void RequestPriceTable(final INetworkEventCallback nCallback) {

        // The fragment starts a fresh inventory load, and its InventoryCallback answers nCallback
        // when the load completes.
        mPaymentIAPFragment.requestPriceTable(nCallback);

    }

    @Override
    public String GetFakeDeviceCRC() {
        return Utility.GetFakeDeviceCRC();
    }

    @Override
    public void RestorePurchase() {

        // The game always gets exactly one SendRestore call: the ownership JSON on success, or
        // "{}" on failure.
        RequestNonConsumablesTable(new INetworkEventCallback() {
            @Override
            public void OnSuccess(Map<String, String> data) {
                SendRestore(data.get("result"));
            }

            @Override
            public void OnFail(Map<String, String> data) {
                SendRestore("{}");
            }
        });
    }

    @Override
    public String getCurrentPurchaseID() {
        return mCurrentPurchaseID;
    }

    public Billing getBilling() {
        // Both this method and getIapConfig cast the game center, so the owning channel must be a
        // ChannelSDK_googleplay.
        return ((ChannelSDK_googleplay) this.getGameCenter()).getBilling();
    }

    public boolean isIAPAvailable() {
        return mPaymentIAPFragment.isIAPConnected();
    }

    public AppIapConfig getIapConfig() {
        return ((ChannelSDK_googleplay) this.getGameCenter()).getIapConfig();
    }

}
