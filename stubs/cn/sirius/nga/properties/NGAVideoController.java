/* Stand-in for the NGA (Aliyun) SDK (cn.sirius.nga), not part of the product: only the rewarded-video members AliyunVideo calls. A controller holds one ad: showAd() plays it to the end, rewards and closes. */
package cn.sirius.nga.properties;

import android.os.Handler;
import android.os.Looper;

public class NGAVideoController implements NGAdController {

    private final NGAVideoListener listener;
    private boolean cached = true;

    public NGAVideoController(NGAVideoListener listener) {
        this.listener = listener;
    }

    public boolean hasCacheAd() {
        return cached;
    }

    public void showAd() {
        cached = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onShowAd();
            listener.onCompletedAd();
            listener.onCloseAd();
        });
    }
}
