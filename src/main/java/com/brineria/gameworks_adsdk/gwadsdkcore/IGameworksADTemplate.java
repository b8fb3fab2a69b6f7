package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;

/**
 * The game's contract for one ad network plugin. The ad types are "inst" and "video"; a priority of
 * 1 or less means the type is disabled.
 */
public interface IGameworksADTemplate {
    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityDestroy(Activity activity);

    void onActivityStart(Activity activity);

    void onActivityStop(Activity activity);

    boolean isInstAdAvaliable();

    boolean isVideoAdAvaliable();

    int getPriority(String adType);

    void preloadAd(Activity activity, IGameworksADPreloadListener preloadListener);

    void reloadAd(Activity activity);

    void showAd(Activity activity, String adType);

    void showInstAd(Activity activity);

    void showVideoAd(Activity activity);

    String getPluginName();

    String getVersionCode();

    void setAdListener(IGameworksADShowListener adListener);

    void setAdRewardListener(IGameworksADRewardListener rewardListener);

    void enableTestMode();

    void initComponents(Activity activity);
}
