/* Stand-in for the Chartboost SDK (com.chartboost.sdk), not part of the product: only the rewarded-video members ChartboostVideo calls. */
package com.chartboost.sdk.Model;

public class CBError {

    public static class CBImpressionError {
    }
}
