/*
 * Handles the reset-password response for ForgetPwdView. An error shows a network tip. Success
 * shows a toast, saves the account with the new password, dismisses loading, and resets the form,
 * which also detaches the view.
 */
package com.lorsara.sdk;

import com.google.gson.JsonObject;
import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.util.ToastUtils;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

class ForgetPwdSubmitCallBack extends HttpRequestCallBack {
    final ForgetPwdView forgetPwdView;

    ForgetPwdSubmitCallBack(ForgetPwdView view) {
        this.forgetPwdView = view;
    }

    @Override
    protected void onError(int status, String msg) {
        super.onError(status, msg);
        ToastUtils.showNetTip(this.forgetPwdView.getContext(), status, msg);
    }

    @Override
    protected void onResponse(JsonObject jsonObject) {
        ToastUtils.show(this.forgetPwdView.getContext(), "lorsara_change_success");
        // The fields are read here, before resetForm clears them; the other order would save empty
        // strings.
        UserManager.saveAccount(forgetPwdView.accountEt.getText().toString(), forgetPwdView.passwordAgainEt.getText().toString());
        LoadingDialog.dismissDialog();
        //重置表单
        forgetPwdView.resetForm();
    }
}
