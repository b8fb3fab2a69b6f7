package com.brineria.gameworks_payment_java;

/**
 * What the game asks of the payment channel.
 */
public interface IPaymentRequest {
    void Initalize(IPaymentCallback payCallback);

    void SetEnvironment();

    void PurchaseItem(String itemTag, String itemId, String productId, boolean isConsumable);

    void RestorePurchase();

    void SaveInventory();

    String GetFakeDeviceCRC();
}
