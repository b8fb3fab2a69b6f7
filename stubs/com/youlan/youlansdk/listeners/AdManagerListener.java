/*
 * Stand-in for the Youlan SDK (com.youlan.youlansdk), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package com.youlan.youlansdk.listeners;

public interface AdManagerListener {

    void initSuccess();

    void initFailed();
}
