/*
 * Stand-in for the Xiaomi ad SDK's entry point (com.xiaomi.ad.AdSdk), with only the members the
 * adapters call. Not the real SDK: there is no ad server to sign in to, so both do nothing.
 */
package com.xiaomi.ad;

import android.content.Context;

public class AdSdk {
    public static void initialize(Context context, String appId) {
    }

    public static void setDebugOn() {
    }
}
