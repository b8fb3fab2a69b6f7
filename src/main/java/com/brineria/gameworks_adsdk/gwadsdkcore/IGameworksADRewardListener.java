package com.brineria.gameworks_adsdk.gwadsdkcore;

/** The game's listener for the reward of a watched video. */
public interface IGameworksADRewardListener {
    void onADRewardSuccess(String msg);
}
