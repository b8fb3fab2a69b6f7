/*
 * Stand-in for the Oppo ad SDK's native ad (com.oppo.mobad.api.ad.NativeAd). Not the real SDK: it
 * asks no ad server. A load answers with one plain ad for the position whose icon is served at
 * iconUrl, a setting the game (here the examples) points at the loopback server; with none set the
 * load fails with no fill. Shows and clicks are only logged (tag "OppoNativeAd").
 */
package com.oppo.mobad.api.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;
import com.oppo.mobad.api.params.NativeAdError;

import java.util.Collections;
import java.util.List;

public class NativeAd {
    /** Address of the icon of the ad a load answers with. */
    public static String iconUrl;
    private final String posId;
    private final INativeAdListener listener;

    public NativeAd(Activity activity, String posId, INativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        final String url = iconUrl;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (url == null) {
                listener.onAdFailed(new NativeAdError(-1, "no ad"));
            } else {
                listener.onAdSuccess(Collections.singletonList(new AdData(posId, url)));
            }
        });
    }

    private static class AdData implements INativeAdData, INativeAdFile {
        private final String posId;
        private final String url;

        AdData(String posId, String url) {
            this.posId = posId;
            this.url = url;
        }

        @Override
        public boolean isAdValid() {
            return true;
        }

        @Override
        public List getIconFiles() {
            return Collections.singletonList(this);
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getTitle() {
            return "Ad " + posId;
        }

        @Override
        public String getDesc() {
            return "A stand-in native ad";
        }

        @Override
        public void onAdShow(View view) {
            Log.i("OppoNativeAd", "onAdShow " + getTitle());
        }

        @Override
        public void onAdClick(View view) {
            Log.i("OppoNativeAd", "onAdClick " + getTitle());
        }
    }
}
