/*
 * Stand-in for the NGA (Aliyun) ad SDK's entry object. Not part of the product: init calls back
 * success, and a load calls back requested, then ready with a controller that shows the ad.
 * Callbacks are posted to the main looper, as the SDK delivers them after the call returns.
 */
package cn.sirius.nga;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAInsertProperties;

public class NGASDK {

    public interface InitCallback {
        void success();

        void fail(Throwable e);
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void init(Context context, String appKey, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::success);
    }

    public void loadAd(final NGAInsertProperties properties) {
        final NGAInsertListener listener = properties.getListener();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRequestAd();
            listener.onReadyAd(new NGAInsertController(listener));
        });
    }
}
