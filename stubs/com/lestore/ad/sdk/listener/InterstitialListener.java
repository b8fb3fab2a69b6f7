/*
 * Stand-in for the Lenovo ad SDK's interstitial listener. Not part of the product.
 */
package com.lestore.ad.sdk.listener;

public interface InterstitialListener {
    void onInterstitialShowSuccess(String blockId);

    void onInterstitialRequestFailed(String message);

    void onInterstitialDismiss();
}
