/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), only the members the AdMob
 * adapters call. Not part of the product: a load succeeds and calls back loaded on the main looper
 * (an empty ad unit id fails); a show calls back opened, then closed. Nothing is drawn or fetched.
 */
package com.google.android.gms.ads;

/** Stand-in: an ad request, built by its Builder. */
public class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
