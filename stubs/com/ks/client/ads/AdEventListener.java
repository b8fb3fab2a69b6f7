/*
 * Stand-in for the Kingsoft video SDK (com.ks.client.ads), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package com.ks.client.ads;

public interface AdEventListener {

    void onNetRequestError(String error);

    void onAdExist(boolean exist, long time);

    void onVideoCached(boolean cached);

    void onVideoError(String error);

    void onVideoStart();

    void onLandingPageClose(boolean completed);

    void onVideoCompletion(boolean completed);

    void onVideoClose(int type);

    void onDownloadStart();
}
