/*
 * Stand-in for the AppLovin SDK's ad sizes. Not part of the product.
 */
package com.applovin.sdk;

public class AppLovinAdSize {

    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
