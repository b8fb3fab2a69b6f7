/*
 * Stand-in for the Xiaomi ad SDK's splash callbacks (com.xiaomi.ad.SplashAdListener).
 */
package com.xiaomi.ad;

public interface SplashAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String message);
}
