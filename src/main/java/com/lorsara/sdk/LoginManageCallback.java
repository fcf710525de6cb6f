/*
 * Receives the result of a login started from LORSARALoginManageView for its currentUser. Success
 * closes the view, stores currentUser as the logged-in user and forwards it as JSON to the view's
 * loginCallback. Failure dismisses loading and shows a tip; for 1007 or 1006 it also switches the
 * view to the login screen.
 */
package com.lorsara.sdk;

import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.callback.LoginCallback;
import com.lorsara.sdk.base.util.SDKGsonUtil;
import com.lorsara.sdk.base.util.ToastUtils;

class LoginManageCallback implements LoginCallback {
    final LORSARALoginManageView loginManageView;

    LoginManageCallback(LORSARALoginManageView view) {
        this.loginManageView = view;
    }

    @Override
    public void onFailed(int status, String msg) {
        LoadingDialog.dismissDialog();
        ToastUtils.showNetTip(loginManageView.getContext(), status, msg);
        if (status == 1007 || status == 1006) {
            loginManageView.viewSwitcher.toLoginView();
        }
    }

    @Override
    public void onSuccess(String jsonData) {

        // closeListener is called without a null check, so the view must set it.
        loginManageView.closeListener.onCloseClick();

        UserManager.saveLoginUser(loginManageView.currentUser);
        LoadingDialog.dismissDialog();
        if (loginManageView.loginCallback != null) {
            // The value passed on is currentUser serialized, not the jsonData argument.
            loginManageView.loginCallback.onSuccess(SDKGsonUtil.toJson(loginManageView.currentUser));
        }
    }
}
