package com.brineria.gameworks_adsdk.gwadsdkcore;

/** The game's listener for the outcome of a shown ad. */
public interface IGameworksADShowListener {
    void onShowFailed(String code, String reason);

    void onShowSuccess(String msg);

    void onADClick(String msg);

    void onADClose(String msg);
}
