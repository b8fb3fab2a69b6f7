package com.brineria.gameworks_payment_java;

/**
 * Implemented by the game. Every result of the payment channel arrives here as one string.
 */
public interface IPaymentCallback {
    /** "productID,resultCode,orderID," where "9000" means success. */
    void OnProcessPurchaseCallback(String msg);

    /** "productID,resultCode" where "4000" means failure. */
    void OnPurchaseFailedCallback(String msg);

    /** JSON map of product ID to "true" or "false", or "{}" before the inventory loads. */
    void OnRestoreCallback(String msg);

    /** "tradeNo,productID,price,channel". */
    void OnRequestPurchaseCallback(String msg);

    /** JSON map of product ID to its price, or "{}" when the table could not be loaded. */
    void OnPriceGetCallback(String msg);
}
