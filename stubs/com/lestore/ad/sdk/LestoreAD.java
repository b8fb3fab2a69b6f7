/*
 * Stand-in for the Lenovo ad SDK's entry class. Not part of the product: init does nothing.
 */
package com.lestore.ad.sdk;

import android.content.Context;

public class LestoreAD {

    public static void init(Context context) {
    }
}
