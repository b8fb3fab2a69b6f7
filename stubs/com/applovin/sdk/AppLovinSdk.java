/* Stand-in for the AppLovin SDK (com.applovin), not part of the product: only the rewarded-video members ApplovinVideo calls. Nothing needs setting up. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    public static void initializeSdk(Context context) {
    }
}
