/* Stand-in for the Lenovo (Lestore) ad SDK (com.lestore.ad.sdk), not part of the product: only the video members LenovoAdVideo calls. Nothing needs setting up. */
package com.lestore.ad.sdk;

import android.content.Context;

public class LestoreAD {

    public static void init(Context context) {
    }
}
