/*
 * Stand-in for the Oppo ad SDK's splash parameters (com.oppo.mobad.api.params.SplashAdParams) and
 * their builder: the splash stand-in fetches and draws nothing, so the values the adapter sets change nothing.
 */
package com.oppo.mobad.api.params;

public class SplashAdParams {

    public static class Builder {
        public Builder setFetchTimeout(long fetchTimeout) {
            return this;
        }

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setDesc(String desc) {
            return this;
        }

        public SplashAdParams build() {
            return new SplashAdParams();
        }
    }
}
