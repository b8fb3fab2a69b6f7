/*
 * Stand-in for the Yezi video SDK (com.afk.client.ads), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package com.afk.client.ads;

public class AYAdParams {

    AdEventListener mListener;

    public AYAdParams setLogSwitch(boolean log) {
        return this;
    }

    public AYAdParams setCloseShow(boolean closeShow) {
        return this;
    }

    public AYAdParams setmAppId(String appId) {
        return this;
    }

    public AYAdParams setmAdSlotId(String adSlotId) {
        return this;
    }

    public AYAdParams setAdEventListener(AdEventListener listener) {
        mListener = listener;
        return this;
    }
}
