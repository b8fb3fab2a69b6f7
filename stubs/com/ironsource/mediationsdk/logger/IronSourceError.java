/*
 * Stand-in for the ironSource SDK (com.ironsource.mediationsdk), only the members the adapters call. Not part of the product: a load
 * succeeds and calls back on the main looper; a show plays to the end. Nothing is drawn or fetched.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {

    private final int mErrorCode;
    private final String mErrorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
