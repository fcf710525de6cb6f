/*
 * Receives a login result string, or a failure code and message.
 */
package com.lorsara.sdk.base.callback;

public interface LoginCallback {
    void onSuccess(String res);
    void onFailed(int code, String msg);
}
