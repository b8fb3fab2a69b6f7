/* Stand-in for the Centrixlink SDK (com.centrixlink.SDK), not part of the product: only the rewarded-video members CentrixLinkVideo calls. */
package com.centrixlink.SDK;

import java.util.Map;

public interface CentrixlinkVideoADListener {
    void centrixLinkAdPlayability(boolean isPlayable);

    void centrixLinkVideoADAction(Map map);

    void centrixLinkVideoADClose(Map map);

    void centrixLinkVideoADDidShow(Map map);

    void centrixLinkVideoADShowFail(Map map);

    void centrixLinkVideoADWillShow(Map map);
}
