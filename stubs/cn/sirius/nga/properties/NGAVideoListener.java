/* Stand-in for the NGA (Aliyun) SDK (cn.sirius.nga), not part of the product: only the rewarded-video members AliyunVideo calls. */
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
