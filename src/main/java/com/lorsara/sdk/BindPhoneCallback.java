/*
 * Handles the server reply to a phone-binding request. Errors show a network toast; success sets
 * phone_bound on the current user, persists it, toasts, closes the view and fires its dismiss
 * listener.
 */
package com.lorsara.sdk;

import com.google.gson.JsonObject;
import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.util.ToastUtils;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

class BindPhoneCallback extends HttpRequestCallBack {

    final LORSARABindEmailView view;

    BindPhoneCallback(LORSARABindEmailView view) {
        this.view = view;
    }

    @Override
    protected void onError(int code, String msg) {
        super.onError(code, msg);
        ToastUtils.showNetTip(view.getContext(), code, msg);
    }

    @Override
    protected void onResponse(JsonObject data) {
        LoadingDialog.dismissDialog();
        // Unlike the email path, need_bind is left unchanged here.
        UserManager.getCurrentUser().phone_bound = true;
        UserManager.updateUserCache(UserManager.getCurrentUser());
        ToastUtils.show(view.getContext(), "lorsara_bind_success");
        view.dismiss();
        if (view.dismissListener != null) {
            view.dismissListener.onDismiss();
        }
    }
}
