package com.valretix.adutil.network;

import java.util.Map;

/** Callbacks of HttpHelper.getConfig, on the main thread. */
public interface AdRequestStateListener {

    void onRequestStart();

    void onRequestFailed(int requestType, int errorCode);

    void onRequestSuccess(int requestType, Map<String, Object> data);
}
