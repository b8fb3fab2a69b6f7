/* Stand-in for the Yezi video SDK (com.afk.client.ads), not part of the product: only what YeziVideo calls. */
package com.afk.client.ads;

public class AYAdParams {

    AdEventListener adEventListener;

    public AYAdParams setLogSwitch(boolean on) {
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
        adEventListener = listener;
        return this;
    }
}
