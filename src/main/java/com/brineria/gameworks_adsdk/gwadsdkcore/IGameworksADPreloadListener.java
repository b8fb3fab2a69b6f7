package com.brineria.gameworks_adsdk.gwadsdkcore;

/** The game's preload listener; it is handed to preloadAd, which never calls it. */
public interface IGameworksADPreloadListener {
}
