/*
 * Stand-in for the Oppo ad SDK's native-ad file (com.oppo.mobad.api.params.INativeAdFile).
 */
package com.oppo.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
