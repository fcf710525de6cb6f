/*
 * Handles the reply to a sign-up request: on success it closes the loading dialog, shows a success
 * toast, records the signup and removes the register view from its parent; on error it shows a
 * network tip.
 */
package com.lorsara.sdk;

import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.util.ToastUtils;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

class RegisterResponseCallback extends HttpRequestCallBack {
    final RegisterView registerView;
    final String account;

    RegisterResponseCallback(RegisterView registerView, String account) {
        this.registerView = registerView;
        this.account = account;
    }

    @Override
    public void onError(int error, String errorMsg) {
        super.onError(error, errorMsg);
        ToastUtils.showNetTip(registerView.getContext(), error, errorMsg);
    }

    @Override
    public void onResponse(JsonObject response) {
        LoadingDialog.dismissDialog();
        ToastUtils.show(registerView.getContext(), "lorsara_register_success");
        UserManager.trackSignup(registerView.getContext());
        // The password is read from the field when the reply arrives, while the account is the one
        // fixed when the request was made.
        registerView.listener.fillCredentials(account, registerView.passwordEdit.getText().toString());
        ((ViewGroup) (registerView.getParent())).removeView(registerView);
    }
}
