/* Stand-in for the Domob independent video SDK (com.pad.android_independent_video_sdk), not part of the product: only what DomobVideo calls. */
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
