/*
 * Stand-in for the Chartboost SDK's logging levels. Not part of the product.
 */
package com.chartboost.sdk.Libraries;

public class CBLogging {

    public enum Level {
        ALL
    }
}
