/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), only the members the AdMob
 * adapters call. Not part of the product: a load succeeds and calls back loaded on the main looper
 * (an empty ad unit id fails); a show calls back opened, then closed. Nothing is drawn or fetched.
 */
package com.google.android.gms.ads.reward;

/** Stand-in: the reward a completed video earns. */
public class RewardItem {
}
