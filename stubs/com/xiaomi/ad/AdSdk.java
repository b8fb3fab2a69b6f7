/*
 * Stand-in for the Xiaomi ad SDK's entry class. Not part of the product: init does nothing.
 */
package com.xiaomi.ad;

import android.content.Context;

public class AdSdk {

    public static void initialize(Context context, String appId) {
    }

    public static void setDebugOn() {
    }
}
