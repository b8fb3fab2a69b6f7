/*
 * Stand-in for the Oppo ad SDK's interstitial listener. Not part of the product.
 */
package com.oppo.mobad.api.listener;

public interface IInterstitialAdListener {
    void onAdShow();

    void onAdFailed(String msg);

    void onAdReady();

    void onAdClick();

    void onAdClose();
}
