/* Stand-in for the Domob independent video SDK (com.pad.android_independent_video_sdk), not part of the product: only what DomobVideo calls. */
package com.pad.android_independent_video_sdk;

public enum IndependentVideoAvailableState {
    VideoStateFinishedCache,
    VideoStateNoExist,
    VideoStateDownloading
}
