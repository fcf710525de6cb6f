/*
 * Receives a purchase result string, or a failure code and message.
 */
package com.lorsara.sdk.base.callback;

public interface PurchaseCallback {
    void onSuccess(String res);
    void onFailed(int code, String msg);
}
