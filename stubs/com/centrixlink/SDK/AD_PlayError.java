/*
 * Stand-in for the Centrixlink SDK's play error (com.centrixlink.SDK.AD_PlayError): a description only.
 */
package com.centrixlink.SDK;

public class AD_PlayError {
    private final String desc;

    public AD_PlayError(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
