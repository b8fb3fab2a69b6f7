/* Stand-in for the Lenovo (Lestore) ad SDK (com.lestore.ad.sdk), not part of the product: only the video members LenovoAdVideo calls. */
package com.lestore.ad.sdk.listener;

public interface VideoAdvertListener {
    void onVideoRequestSuccess();

    void onVideoRequestFailed(String message);

    void onVideoShowSuccess();

    void onVideoDismiss();
}
