/*
 * Stand-in for the Oppo ad SDK's splash callbacks (com.oppo.mobad.api.listener.ISplashAdListener).
 */
package com.oppo.mobad.api.listener;

public interface ISplashAdListener {
    void onAdDismissed();

    void onAdShow();

    void onAdFailed(String message);

    void onAdClick();
}
