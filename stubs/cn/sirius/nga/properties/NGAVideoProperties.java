/*
 * Stand-in for the Aliyun NGA SDK (cn.sirius.nga), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package cn.sirius.nga.properties;

import android.app.Activity;

public class NGAVideoProperties {

    private NGAVideoListener mListener;

    public NGAVideoProperties(Activity activity, String appKey, String blockId) {
    }

    public void setListener(NGAVideoListener listener) {
        mListener = listener;
    }

    public NGAVideoListener getListener() {
        return mListener;
    }
}
