/* Stand-in for the AdColony SDK (com.adcolony.sdk), not part of the product: only what AdcolonyVideo calls. */
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
