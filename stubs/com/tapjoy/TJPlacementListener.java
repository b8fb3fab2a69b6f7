/* Stand-in for the Tapjoy SDK (com.tapjoy), not part of the product: only what TapjoyVideo calls. */
package com.tapjoy;

public interface TJPlacementListener {
    void onContentDismiss(TJPlacement placement);

    void onContentReady(TJPlacement placement);

    void onContentShow(TJPlacement placement);

    void onRequestFailure(TJPlacement placement, TJError error);

    void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId);

    void onRequestSuccess(TJPlacement placement);

    void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity);
}
