/*
 * Stand-in for the Vivo ad SDK's manager. Not part of the product: one instance; init does nothing.
 */
package com.vivo.mobilead.manager;

import android.content.Context;

public class VivoAdManager {

    private static final VivoAdManager INSTANCE = new VivoAdManager();

    public static VivoAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
    }
}
