/* Stand-in for the Tapjoy SDK (com.tapjoy), not part of the product: only what TapjoyVideo calls. */
package com.tapjoy;

public interface TJPlacementVideoListener {
    void onVideoStart(TJPlacement placement);

    void onVideoComplete(TJPlacement placement);

    void onVideoError(TJPlacement placement, String error);
}
