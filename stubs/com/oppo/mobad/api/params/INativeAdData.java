/*
 * Stand-in for the Oppo ad SDK's native-ad data (com.oppo.mobad.api.params.INativeAdData).
 */
package com.oppo.mobad.api.params;

import android.view.View;

import java.util.List;

public interface INativeAdData {
    boolean isAdValid();

    /** The ad's icon files, each an INativeAdFile. */
    List getIconFiles();

    String getTitle();

    String getDesc();

    void onAdShow(View view);

    void onAdClick(View view);
}
