package com.valretix.platform.video;

/**
 * The Changxian adapter as far as ValretixVideoAd's lifecycle calls name it ("Changxian"); no
 * factory creates it, since no Changxian adapter ships.
 */
public abstract class ChangxianVideo extends BaseVideoPlatform {

    public void onDestroy() {
    }
}
