/*
 * Base for request callbacks that HttpTask runs on the main thread; the default error handler logs
 * the failure and dismisses the loading dialog.
 */
package com.lorsara.sdk.base.util.net;

import com.google.gson.JsonObject;
import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.util.SDKLogUtil;

public abstract class HttpRequestCallBack {

    protected abstract void onResponse(JsonObject response);

    protected void onError(int errCode, String errMsg) {
        SDKLogUtil.e("HttpError: code: " + errCode + ", message: " + errMsg);
        LoadingDialog.dismissDialog();
    }
}
