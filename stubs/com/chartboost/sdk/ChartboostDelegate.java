/*
 * Stand-in for the Chartboost SDK (com.chartboost.sdk), not part of the product: only the rewarded-video members
 * ChartboostVideo calls. Each callback does nothing and shouldDisplayRewardedVideo allows every display, unless a
 * subclass overrides them.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public class ChartboostDelegate {

    public void didInitialize() {
    }

    public void didCacheRewardedVideo(String location) {
    }

    public void didClickRewardedVideo(String location) {
    }

    public void didDisplayRewardedVideo(String location) {
    }

    public void didDismissRewardedVideo(String location) {
    }

    public void didCompleteRewardedVideo(String location, int reward) {
    }

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
    }

    public boolean shouldDisplayRewardedVideo(String location) {
        return true;
    }
}
