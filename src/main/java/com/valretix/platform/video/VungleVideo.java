package com.valretix.platform.video;

/**
 * The Vungle adapter as far as ValretixVideoAd's lifecycle calls name it ("Vungle"); no factory
 * creates it, since no Vungle adapter ships.
 */
public abstract class VungleVideo extends BaseVideoPlatform {

    public void onPause() {
    }

    public void onDestroy() {
    }
}
