/* Stand-in for the Yumi SDK (com.yumi.android.sdk.ads), not part of the product: only the video members YumiVideo calls. */
package com.yumi.android.sdk.ads.publish.listener;

public interface IYumiMediaListener {
    void onMediaClicked();

    void onMediaClosed();

    void onMediaExposure();

    void onMediaIncentived();
}
