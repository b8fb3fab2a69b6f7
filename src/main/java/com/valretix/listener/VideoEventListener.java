/*
 * Callbacks a rewarded video adapter reports through, keyed by our block id; onVideoStarted names
 * the platform and onVideoFinished carries a rewarded flag.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

public interface VideoEventListener {

    void onVideoReady(String ourBlockId);

    void onVideoStarted(String ourBlockId, String platformName);

    void onVideoFinished(String ourBlockId, boolean rewarded);

    void onVideoClick(String ourBlockId);

    void onVideoFailed(String ourBlockId, ValretixAdsError error, String message);

    void onPlayFailed(String ourBlockId);
}
