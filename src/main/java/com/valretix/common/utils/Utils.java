package com.valretix.common.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Utils {

    private static final String TAG = "ValretixAds_Utils";

    /** The names (keys) whose SDK class (value) is on the class path, in the map's order, joined by ",". */
    public static String presentSdks(Map<String, String> sdkClasses) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, String> sdk : sdkClasses.entrySet()) {
            try {
                Class.forName(sdk.getValue());
                names.add(sdk.getKey());
            } catch (Throwable e) {
                LogUtil.d(TAG, sdk.getKey() + " SDK not present");
            }
        }
        return TextUtils.join(",", names);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
