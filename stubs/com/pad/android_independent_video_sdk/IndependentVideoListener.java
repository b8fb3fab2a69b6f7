/*
 * Stand-in for the Domob independent video SDK (com.pad.android_independent_video_sdk), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package com.pad.android_independent_video_sdk;

public interface IndependentVideoListener {

    void videoDidStartLoad();

    void videoDidFinishLoad(boolean success);

    void videoDidLoadError(String error);

    void videoDidClosed();

    void videoCompletePlay();

    void videoPlayError(String error);

    void videoWillPresent();

    void videoVailable(IndependentVideoAvailableState state);
}
