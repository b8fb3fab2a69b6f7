/*
 * Stand-in for the NGA (Aliyun) SDK (cn.sirius.nga), not part of the product: only the rewarded-video members AliyunVideo calls.
 * init succeeds and a load is ready at once, both on the main looper; nothing is fetched.
 */
package cn.sirius.nga;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;

public class NGASDK {

    public interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }

    public void setDebugMode(boolean debug) {
    }

    public void init(Context context, String appKey, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::success);
    }

    public void loadAd(NGAVideoProperties properties) {
        final NGAVideoListener listener = properties.getListener();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRequestAd();
            listener.onReadyAd(new NGAVideoController(listener));
        });
    }
}
