/*
 * Handles the server reply to an email-binding request from the bind view. Errors become a network
 * toast; success marks the current user bound, caches it, closes the view and notifies its dismiss
 * listener.
 */
package com.lorsara.sdk;

import com.google.gson.JsonObject;
import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.util.ToastUtils;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

class BindEmailCallback extends HttpRequestCallBack {

    final LORSARABindEmailView view;

    BindEmailCallback(LORSARABindEmailView view) {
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
        // Both flags are set on the current user object before it is written back, so later reads
        // see the bound state.
        UserManager.getCurrentUser().need_bind = false;
        UserManager.getCurrentUser().email_bound = true;
        UserManager.updateUserCache(UserManager.getCurrentUser());
        ToastUtils.show(view.getContext(), "lorsara_bind_success");
        view.dismiss();
        if (view.dismissListener != null) {
            view.dismissListener.onDismiss();
        }
    }
}
