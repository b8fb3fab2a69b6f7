/* Stand-in for the Tapjoy SDK (com.tapjoy), not part of the product: only what TapjoyVideo calls. Connecting succeeds at once (on the main looper); the activity calls have nothing to do here. */
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {

    public static void onActivityStart(Context activity) {
    }

    public static void onActivityStop(Context activity) {
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onConnectSuccess);
    }

    public static void setDebugEnabled(boolean enable) {
    }
}
