/*
 * Stand-in for the AppLovin SDK's click listener. Not part of the product.
 */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
