/*
 * Stand-in for the Oppo ad SDK's native-ad error (com.oppo.mobad.api.params.NativeAdError).
 */
package com.oppo.mobad.api.params;

public class NativeAdError {
    private final int code;
    private final String msg;

    public NativeAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
