/*
 * Stand-in for the Youlan SDK (com.youlan.youlansdk), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package com.youlan.youlansdk.listeners;

public interface RewardedVideoListener {

    void finished();

    void onPlayStarted(int mediaId, boolean replay);

    void onAdReady();

    void failed(String error);

    void browserClosed();

    void closed();

    void wasSuccessfulView();
}
