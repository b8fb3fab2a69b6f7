/*
 * Stand-in for the Centrixlink SDK (com.centrixlink.SDK), not part of the product: only the rewarded-video members CentrixLinkVideo calls.
 * Starting caches an ad and tells the listeners it is playable (on the main looper); playAD() plays it to the
 * end, closes it and caches the next one. Nothing is fetched or drawn.
 */
package com.centrixlink.SDK;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Centrixlink {

    private static final Centrixlink INSTANCE = new Centrixlink();

    private final List<CentrixlinkVideoADListener> listeners = new ArrayList<>();
    private boolean playable;

    public static Centrixlink sharedInstance() {
        return INSTANCE;
    }

    public void startWithAppID(Activity activity, String appId, String appKey) {
        cacheAD();
    }

    private void cacheAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            playable = true;
            for (CentrixlinkVideoADListener listener : new ArrayList<>(listeners)) {
                listener.centrixLinkAdPlayability(true);
            }
        });
    }

    public void addEventListeners(CentrixlinkVideoADListener listener) {
        listeners.add(listener);
    }

    public void removeEventListeners(CentrixlinkVideoADListener listener) {
        listeners.remove(listener);
    }

    public void setDebugCallBack(Object callBack) {
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAD(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            playable = false;
            Map<String, Object> info = new HashMap<>();
            info.put("playFinished", Boolean.TRUE);
            for (CentrixlinkVideoADListener listener : new ArrayList<>(listeners)) {
                listener.centrixLinkVideoADWillShow(info);
                listener.centrixLinkVideoADDidShow(info);
                listener.centrixLinkVideoADClose(info);
            }
            cacheAD();
        });
    }
}
