/*
 * Stand-in for the CentrixLink SDK (com.centrixlink.SDK), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package com.centrixlink.SDK;

import java.util.Map;

public interface CentrixlinkVideoADListener {

    void centrixLinkAdPlayability(boolean playable);

    void centrixLinkVideoADAction(Map map);

    void centrixLinkVideoADClose(Map map);

    void centrixLinkVideoADDidShow(Map map);

    void centrixLinkVideoADShowFail(Map map);

    void centrixLinkVideoADWillShow(Map map);
}
