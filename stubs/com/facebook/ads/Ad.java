/*
 * Stand-in for the Facebook Audience Network SDK's ad type. Not part of the product.
 */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
