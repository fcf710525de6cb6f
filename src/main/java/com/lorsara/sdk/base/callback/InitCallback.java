/*
 * Reports SDK initialisation as success, or failure with code and message.
 */
package com.lorsara.sdk.base.callback;

public interface InitCallback {
    void onInitSuccess();
    void onInitFailed(int code, String msg);
}
