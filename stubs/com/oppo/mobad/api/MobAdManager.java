/*
 * Stand-in for the Oppo ad SDK's entry point (com.oppo.mobad.api.MobAdManager), with only the
 * members the adapters call. Not the real SDK: there is no ad server to sign in to, so init does nothing.
 */
package com.oppo.mobad.api;

import android.content.Context;

public class MobAdManager {
    private static final MobAdManager INSTANCE = new MobAdManager();

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
    }
}
