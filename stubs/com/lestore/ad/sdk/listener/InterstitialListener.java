/*
 * Stand-in for the Lenovo ad SDK's interstitial listener. Not part of the product.
 */
package com.lestore.ad.sdk.listener;

public interface InterstitialListener {
    void onInterstitialShowSuccess(String s);

    void onInterstitialRequestFailed(String s);

    void onInterstitialDismiss();
}
