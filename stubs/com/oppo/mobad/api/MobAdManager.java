/*
 * Stand-in for the Oppo ad SDK's manager. Not part of the product: one instance; init does nothing.
 */
package com.oppo.mobad.api;

import android.content.Context;

public class MobAdManager {

    private static final MobAdManager INSTANCE = new MobAdManager();

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
    }
}
