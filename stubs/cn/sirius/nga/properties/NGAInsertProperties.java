/*
 * Stand-in for the NGA (Aliyun) ad SDK's interstitial request. Not part of the product: holds the
 * request's listener.
 */
package cn.sirius.nga.properties;

import android.app.Activity;

public class NGAInsertProperties {

    private NGAInsertListener listener;

    public NGAInsertProperties(Activity activity, String appKey, String blockId, Object extra) {
    }

    public void setListener(NGAInsertListener listener) {
        this.listener = listener;
    }

    public NGAInsertListener getListener() {
        return listener;
    }
}
