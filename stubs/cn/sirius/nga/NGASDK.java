/*
 * Stand-in for the Aliyun NGA SDK (cn.sirius.nga), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package cn.sirius.nga;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;

public class NGASDK {

    public interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void setDebugMode(boolean debug) {
    }

    public void init(Context context, String appKey, final InitCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.success();
            }
        });
    }

    public void loadAd(NGAVideoProperties properties) {
        final NGAVideoListener listener = properties.getListener();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestAd();
                listener.onReadyAd(new NGAVideoController(listener));
            }
        });
    }

    public void loadAd(NGAInsertProperties properties) {
        final NGAInsertListener listener = properties.getListener();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestAd();
                listener.onReadyAd(new NGAInsertController(listener));
            }
        });
    }
}
