/* Stand-in for the AppLovin SDK (com.applovin), not part of the product: only the rewarded-video members ApplovinVideo calls. */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
