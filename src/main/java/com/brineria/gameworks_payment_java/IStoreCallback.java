package com.brineria.gameworks_payment_java;

/**
 * Store results that are passed on to the game's IPaymentCallback.
 */
public interface IStoreCallback {
    void SendProcessPurchase(String transaction, String receipt, String signature);

    void SendPurchaseFailed(String transaction, String reason);

    void SendRequestPurchase(String itemName, String transaction, String receipt, String reason);

    void SendRestore(String restoreInfo);
}
