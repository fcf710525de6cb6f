/*
 * Completes the send-code request from ForgetPwdView. A failure shows a network tip. Success
 * records the send time on the view and starts its cooldown through refreshGetCodeState.
 */
package com.lorsara.sdk;

import com.google.gson.JsonObject;
import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.util.ToastUtils;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

class GetCodeCallBack extends HttpRequestCallBack {
    final ForgetPwdView forgetPwdView;

    GetCodeCallBack(ForgetPwdView view) {
        this.forgetPwdView = view;
    }

    @Override
    protected void onError(int status, String msg) {
        super.onError(status, msg);
        ToastUtils.showNetTip(this.forgetPwdView.getContext(), status, msg);
    }

    @Override
    protected void onResponse(JsonObject jsonObject) {
        ToastUtils.show(this.forgetPwdView.getContext(), "lorsara_send_success");
        // This must come before refreshGetCodeState, which measures the cooldown from
        // lastSendTime. With the starting value 0, the elapsed time exceeds 60000 and the button
        // would stay enabled.
        this.forgetPwdView.lastSendTime = System.currentTimeMillis();
        ForgetPwdView.refreshGetCodeState(this.forgetPwdView);
        LoadingDialog.dismissDialog();
    }
}
