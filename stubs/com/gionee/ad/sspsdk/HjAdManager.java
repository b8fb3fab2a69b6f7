/*
 * Stand-in for the Gionee (Jinli) ad SDK's manager. Not part of the product: init does nothing.
 */
package com.gionee.ad.sspsdk;

import android.content.Context;

public class HjAdManager {

    public static void init(Context context, String appId, boolean debug) {
    }
}
