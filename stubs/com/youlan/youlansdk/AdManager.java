/* Stand-in for the Youlan SDK (com.youlan.youlansdk), not part of the product: only what YoulanVideo calls. Initialising succeeds at once (on the main looper). */
package com.youlan.youlansdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.youlan.youlansdk.listeners.AdManagerListener;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();
    private static AdManagerListener managerListener;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public static void setClientId(String clientId) {
    }

    public static void setManagerListener(AdManagerListener listener) {
        managerListener = listener;
    }

    public void init(Activity activity) {
        final AdManagerListener listener = managerListener;
        new Handler(Looper.getMainLooper()).post(listener::initSuccess);
    }
}
