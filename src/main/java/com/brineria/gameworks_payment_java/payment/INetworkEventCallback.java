package com.brineria.gameworks_payment_java.payment;

import java.util.Map;

/**
 * Asynchronous result of a request. The payload is under the key "result".
 */
public interface INetworkEventCallback {
    void OnSuccess(Map<String, String> data);

    void OnFail(Map<String, String> data);
}
