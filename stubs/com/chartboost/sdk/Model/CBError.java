/*
 * Stand-in for the Chartboost SDK's error kinds. Not part of the product.
 */
package com.chartboost.sdk.Model;

public class CBError {

    public enum CBImpressionError {
        INVALID_LOCATION
    }

    public enum CBClickError {
    }
}
