package com.valretix.strategy;

import com.valretix.adutil.parser.AdData;

import java.util.Map;

/**
 * How a splash gets its ad: ValretixSplashAd hands it the parsed config, then asks it to choose
 * and show.
 */
public interface SplashStrategy {

    void parseData(Map<String, Object> values);

    void load();

    void chosePlatformAndShow(AdData.AdInfo adInfo);

    void downloadResource(AdData.AdInfo adInfo);

    void onResume();

    void onPause();

    void onDestory();
}
