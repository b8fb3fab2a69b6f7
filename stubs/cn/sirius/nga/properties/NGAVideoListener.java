/*
 * Stand-in for the Aliyun NGA SDK (cn.sirius.nga), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package cn.sirius.nga.properties;

public interface NGAVideoListener {

    <T extends NGAdController> void onReadyAd(T controller);

    void onCompletedAd();

    void onRequestAd();

    void onShowAd();

    void onClickAd();

    void onCloseAd();

    void onErrorAd(int code, String message);
}
