/*
 * Stand-in for the Gionee (Jinli) ad SDK's interstitial listener. Not part of the product.
 */
package com.gionee.ad.sspsdk.listener;

public interface HjInsertAdListener {
    void onAdReady();

    void onDisplayAd();

    void onClickAd(int type);

    void onCloseAd(int type);

    void onAdError(String msg, int code);
}
