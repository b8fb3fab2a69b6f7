/* Stand-in for the Yezi video SDK (com.afk.client.ads), not part of the product: only what YeziVideo calls. */
package com.afk.client.ads;

public interface AdEventListener {
    void onNetRequestError(String info);

    void onAdExist(boolean exist, long costTime);

    void onVideoCached(boolean success);

    void onVideoError(String info);

    void onVideoStart();

    void onLandingPageClose(boolean completed);

    void onVideoCompletion(boolean flag);

    void onVideoClose(int progress);

    void onDownloadStart();
}
