/* Stand-in for the Youlan SDK (com.youlan.youlansdk), not part of the product: only what YoulanVideo calls. */
package com.youlan.youlansdk.listeners;

public interface RewardedVideoListener {
    void finished();

    void onPlayStarted(int mediaId, boolean flag);

    void onAdReady();

    void failed(String error);

    void browserClosed();

    void closed();

    void wasSuccessfulView();
}
