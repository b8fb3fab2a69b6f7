/*
 * Sends interstitial readiness checks, show calls and incoming messages to the ad object stored in
 * ClientProperties.sdkMap under "interstitial", and uses the inherited behaviour only while no
 * such entry exists. The map is read again on each call, so an entry added or removed later
 * redirects the calls that follow.
 */
package com.valretix;

import android.app.Activity;

import com.valretix.properties.ClientProperties;

/**
 * @desc 适用于混搭的插屏
 */
public class ValretixInterstitialAd2 extends ValretixInterstitialAd {

    /**
     * The superclass is set up with the activity even when a delegate is registered; the four
     * overrides then leave that inherited state unused.
     */
    public ValretixInterstitialAd2(Activity activity) {
        super(activity);
    }
    /** {@inheritDoc} */
    @Override
    public boolean isReady(String blockId) {
        // When sdkMap holds an "interstitial" entry, that entry takes every call. It must be a
        // ValretixInterstitialAd, or the cast throws.
        if(ClientProperties.sdkMap.containsKey("interstitial")){
            return ((ValretixInterstitialAd) ClientProperties.sdkMap.get("interstitial")).isReady(blockId);
        }
        return super.isReady(blockId);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isReady(String blockId, boolean needRate) {
        if(ClientProperties.sdkMap.containsKey("interstitial")){
            return ((ValretixInterstitialAd) ClientProperties.sdkMap.get("interstitial")).isReady(blockId,needRate);
        }
        return super.isReady(blockId,needRate);
    }

    /** {@inheritDoc} */
    @Override
    public void show(Activity activity, String blockId) {
        if(ClientProperties.sdkMap.containsKey("interstitial")){
            ((ValretixInterstitialAd) ClientProperties.sdkMap.get("interstitial")).show(activity,blockId);
        }else{
            super.show(activity,blockId);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onMessageReceived(String message) {
        if(ClientProperties.sdkMap.containsKey("interstitial")){
            ((ValretixInterstitialAd) ClientProperties.sdkMap.get("interstitial")).onMessageReceived(message);
        }else{
            super.onMessageReceived(message);
        }
    }
}
