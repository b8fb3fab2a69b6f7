package com.brineria.gameworks_payment_java.payment;

import android.app.Activity;
import android.content.Intent;

import com.brineria.gameworks_payment_java.BaseGameCenterChannel;
import com.brineria.gameworks_payment_java.IPaymentRequest;
import com.brineria.gameworks_payment_java.IStoreCallback;

/**
 * A channel's payment controller: takes the game's requests and reports the store's results to the
 * game's IPaymentCallback.
 */
public abstract class BasePaymentController implements IPaymentRequest, IStoreCallback {
    private final BaseGameCenterChannel mGameCenter;

    public BasePaymentController(BaseGameCenterChannel parentChannel) {
        mGameCenter = parentChannel;
    }

    public BaseGameCenterChannel getGameCenter() {
        return mGameCenter;
    }

    /** The store keeps the inventory, so a channel has nothing to save unless it says otherwise. */
    @Override
    public void SaveInventory() {
    }

    public abstract void WxpayActivityonCreate(Activity activity, Intent intent);

    public abstract void WxpayActivityonNewIntent(Intent intent);

    public abstract void WxpayActivityononResp();

    public abstract void WxpayActivityonReq();

    public abstract Activity getActivity();

    public abstract void GetPriceTable();

    protected abstract void RequestNonConsumablesTable(INetworkEventCallback nCallback);

    protected abstract void RequestPriceTable(INetworkEventCallback nCallback);

    public abstract String getCurrentPurchaseID();
}
