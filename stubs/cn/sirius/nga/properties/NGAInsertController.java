/*
 * Stand-in for the NGA (Aliyun) ad SDK's interstitial controller. Not part of the product:
 * showing calls back shown, then closed; nothing is drawn.
 */
package cn.sirius.nga.properties;

public class NGAInsertController extends NGAdController {

    private final NGAInsertListener listener;
    private boolean closed;

    public NGAInsertController(NGAInsertListener listener) {
        this.listener = listener;
    }

    public void showAd() {
        if (closed) {
            return;
        }
        listener.onShowAd();
        closeAd();
    }

    public void cancelAd() {
        closed = true;
    }

    public void closeAd() {
        if (!closed) {
            closed = true;
            listener.onCloseAd();
        }
    }
}
