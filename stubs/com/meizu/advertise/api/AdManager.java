/*
 * Stand-in for the Meizu ad SDK's manager. Not part of the product: init does nothing.
 */
package com.meizu.advertise.api;

import android.content.Context;

public class AdManager {

    public static void init(Context context, String appId) {
    }
}
