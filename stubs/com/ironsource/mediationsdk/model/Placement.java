/*
 * Stand-in for the ironSource SDK (com.ironsource.mediationsdk), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package com.ironsource.mediationsdk.model;

public class Placement {

    @Override
    public String toString() {
        return "DefaultRewardedVideo";
    }
}
