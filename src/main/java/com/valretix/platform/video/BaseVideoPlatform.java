package com.valretix.platform.video;

import android.app.Activity;

import com.valretix.listener.VideoEventListener;

/** A rewarded video ad network adapter. Status code 2 means a video is loaded and can be shown. */
public abstract class BaseVideoPlatform {

    public abstract int getStatusCode();

    public abstract void preload(Activity activity, String appKey, String thirdBlockId, String appSecret,
                                 VideoEventListener listener);

    public abstract void show(Activity activity, String thirdBlockId, String ourBlockId);

    public abstract String getPlatformName();

    public abstract String[] requiredPermission();

    public boolean dependOnGoogleService() {
        return false;
    }

    public void onResume() {
    }
}
