/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), only the members the AdMob
 * adapters call. Not part of the product: a load succeeds and calls back loaded on the main looper
 * (an empty ad unit id fails); a show calls back opened, then closed. Nothing is drawn or fetched.
 */
package com.google.android.gms.ads;

/** Stand-in: the interstitial callbacks; each does nothing until overridden. */
public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
