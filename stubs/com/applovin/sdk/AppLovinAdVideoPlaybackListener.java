/* Stand-in for the AppLovin SDK (com.applovin), not part of the product: only the rewarded-video members ApplovinVideo calls. */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
