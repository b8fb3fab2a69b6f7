/*
 * Stand-in for the AppLovin SDK's loaded ad. Not part of the product.
 */
package com.applovin.sdk;

public class AppLovinAd {
}
