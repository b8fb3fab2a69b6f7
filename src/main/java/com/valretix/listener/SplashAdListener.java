/*
 * Callbacks for a splash ad's life, keyed by block id except onAdSkip, which takes a time value;
 * dismissal also carries a FinishState.
 */
package com.valretix.listener;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;

public interface SplashAdListener {

    void onAdsReady(String blockId);

    void onAdsPresent(String blockId);

    void onAdsClick(String blockId);

    void onAdSkip(long userTime);

    void onAdsDismissed(String blockId, ValretixAds.FinishState finishState);

    void onAdsFailure(String blockId, ValretixAdsError error, String msg);
}
