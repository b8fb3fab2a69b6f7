/*
 * Callbacks an interstitial adapter reports through, each keyed by our block id; onAdShow also
 * names the serving platform.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

public interface InterstitialAdEventListener {

    void onCacheReady(String ourBlockId);

    void onAdShow(String ourBlockId, String platformName);

    void onAdClose(String ourBlockId);

    void onAdFailed(String ourBlockId, ValretixAdsError error, String message);

    void onAdClick(String ourBlockId);
}
