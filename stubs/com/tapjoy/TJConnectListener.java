/* Stand-in for the Tapjoy SDK (com.tapjoy), not part of the product: only what TapjoyVideo calls. */
package com.tapjoy;

public interface TJConnectListener {
    void onConnectFailure();

    void onConnectSuccess();
}
