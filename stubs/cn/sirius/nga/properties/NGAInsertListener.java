/*
 * Stand-in for the NGA (Aliyun) ad SDK's interstitial listener. Not part of the product.
 */
package cn.sirius.nga.properties;

public interface NGAInsertListener {
    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T controller);

    void onErrorAd(int code, String msg);

    void onShowAd();

    void onCloseAd();

    void onClickAd();
}
