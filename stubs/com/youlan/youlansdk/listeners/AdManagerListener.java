/* Stand-in for the Youlan SDK (com.youlan.youlansdk), not part of the product: only what YoulanVideo calls. */
package com.youlan.youlansdk.listeners;

public interface AdManagerListener {
    void initSuccess();

    void initFailed();
}
