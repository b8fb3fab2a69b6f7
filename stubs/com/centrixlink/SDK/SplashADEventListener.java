/*
 * Stand-in for the Centrixlink SDK's splash callbacks (com.centrixlink.SDK.SplashADEventListener).
 */
package com.centrixlink.SDK;

import java.util.Map;

public interface SplashADEventListener {
    void centrixlinkSplashADDidShow(Map params);

    void centrixlinkSplashADShowFail(AD_PlayError error);

    void centrixlinkSplashADClosed(Map params);

    void centrixlinkSplashADSkip(Map params);

    void centrixlinkSplashADAction(Map params);
}
