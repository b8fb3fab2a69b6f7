/*
 * Stand-in for the Xiaomi ad SDK's ad event. Not part of the product: mType 0 is shown, 1 clicked,
 * 2 dismissed.
 */
package com.xiaomi.ad.common.pojo;

public class AdEvent {

    private static final String[] NAMES = {"SHOW", "CLICK", "DISMISS"};

    public final int mType;

    public AdEvent(int type) {
        mType = type;
    }

    public String name() {
        return NAMES[mType];
    }
}
