/*
 * Stand-in for the Yumi SDK (com.yumi.android.sdk.ads), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package com.yumi.android.sdk.ads.publish.listener;

public interface IYumiMediaListener {

    void onMediaClicked();

    void onMediaClosed();

    void onMediaExposure();

    void onMediaIncentived();
}
