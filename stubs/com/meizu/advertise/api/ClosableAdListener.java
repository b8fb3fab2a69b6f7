/*
 * Stand-in for the Meizu ad SDK's listener. Not part of the product.
 */
package com.meizu.advertise.api;

public interface ClosableAdListener {
    void onNoAd(long code);

    void onLoadFinished();

    void onError(String message);

    void onExposure();

    void onClick();

    void onClose();
}
