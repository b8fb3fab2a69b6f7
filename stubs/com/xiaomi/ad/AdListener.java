/*
 * Stand-in for the Xiaomi ad SDK's interstitial listener. Not part of the product.
 */
package com.xiaomi.ad;

import android.view.View;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

public interface AdListener {
    void onAdLoaded();

    void onAdError(AdError error);

    void onAdEvent(AdEvent event);

    void onViewCreated(View view);
}
